/*
 * Checks that a launched MainActivity shows its action bar and starts on HomeFragment. It also
 * checks that each of the six menu items puts its own screen in the container.
 */
package com.fenrirel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.Menu;

import com.fenrirel.fenrirel.MainActivity;
import com.fenrirel.fenrirel.R;
import com.fenrirel.fragment.BeAStarFragment;
import com.fenrirel.fragment.HelpAndSupportFragment;
import com.fenrirel.fragment.HomeFragment;
import com.fenrirel.fragment.ProfileFragment;
import com.fenrirel.fragment.RateStarFragment;
import com.fenrirel.fragment.SendStarInviteFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void opensOnHomeAndTheMenuOpensEachScreen() throws Exception {
        MainActivity activity = AppRun.launch("S1", "Northfield High", "X1");
        assertTrue(activity.getSupportActionBar().isShowing());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment);

        // Filled by calling onCreateOptionsMenu directly, so the items can be read back and passed
        // to onOptionsItemSelected one by one.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        // Listed in menu order. The size check and the loop require R.menu.main to hold exactly
        // these six items, in this order.
        Class<?>[] screens = {HomeFragment.class, ProfileFragment.class, BeAStarFragment.class,
                RateStarFragment.class, HelpAndSupportFragment.class, SendStarInviteFragment.class};
        assertEquals(screens.length, menu.size());
        // Going from last to first makes every step change the fragment and ends on Home. Home
        // from the launch therefore cannot pass for an item that did nothing.
        for (int i = screens.length - 1; i >= 0; i--) {
            assertTrue(activity.onOptionsItemSelected(menu.getItem(i)));
            // Lets the asynchronous commit in show run before the container is read.
            AppRun.idle();
            assertEquals(screens[i], activity.getSupportFragmentManager().findFragmentById(R.id.container).getClass());
        }
    }
}
