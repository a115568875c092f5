/*
 * Swaps one fragment at a time into R.id.container. onCreate puts a HomeFragment there on a first
 * start. Each options-menu item builds a new fragment for its screen and hands it to show, which
 * replaces whatever the container held.
 */
package com.fenrirel.fenrirel;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.fenrirel.fragment.BeAStarFragment;
import com.fenrirel.fragment.HelpAndSupportFragment;
import com.fenrirel.fragment.HomeFragment;
import com.fenrirel.fragment.ProfileFragment;
import com.fenrirel.fragment.RateStarFragment;
import com.fenrirel.fragment.SendStarInviteFragment;

/**
 * The launcher activity: one fragment container that opens on the home screen, and an options
 * menu that puts each screen in it.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // On a recreate, the fragment manager restores the fragment that was already in the
        // container. Adding Home here again would replace the screen the user was on.
        if (savedInstanceState == null) {
            show(new HomeFragment());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menuHome:
                return show(new HomeFragment());
            case R.id.menuProfile:
                return show(new ProfileFragment());
            case R.id.menuBeAStar:
                return show(new BeAStarFragment());
            case R.id.menuRateStar:
                return show(new RateStarFragment());
            case R.id.menuHelpAndSupport:
                return show(new HelpAndSupportFragment());
            case R.id.menuSendStarInvite:
                return show(new SendStarInviteFragment());
            // Ids not in this switch go to the superclass, whose answer tells the menu whether the
            // item was consumed.
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Every call makes a new replace transaction, so picking the current screen again rebuilds it.
     * Nothing is added to the back stack, so Back does not return to the previous screen. commit
     * applies the change later on the main thread, which is why the tests idle the looper before
     * reading the container. Always returns true to mark the item as handled.
     */
    private boolean show(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        return true;
    }
}
