/*
 * Drives the other screens of MainActivity through the menu against StandInBackend: profile,
 * entering a race, rating other stars and feedback. It also covers a direct WebserviceAPICall, the
 * message every screen shows when the backend is stopped, and replies that arrive after their
 * screen was left. Results are read from the latest toast or dialog and from widget text, after
 * AppRun.waitUntil sees each reply handled. Tests that stop the server start it again in finally,
 * because the server is static and later tests in the same run would otherwise find it down.
 */
package com.fenrirel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.fenrirel.fenrirel.MainActivity;
import com.fenrirel.fenrirel.R;
import com.fenrirel.util.Constants;
import com.fenrirel.util.WebserviceAPICall;
import com.weiwangcn.betterspinner.library.material.MaterialBetterSpinner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.StandInBackend;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * The text shown when a request gets no reply. waitUntilReportedDown and the direct call below
     * both compare against it.
     */
    private static final String DOWN = "Unexpected Error occurred! [Most common Error: Device might not be connected"
            + " to Internet or remote server is not up and running]";

    @Test
    public void profileShowsTheStarOrTheServersMessage() throws Exception {
        MainActivity activity = AppRun.launch("S3", "Southbank Academy", "X2");
        AppRun.open(activity, R.id.menuProfile);
        AppRun.waitUntil(() -> text(activity, R.id.textProfileName).equals("Chen Li"));

        assertEquals(View.GONE, activity.findViewById(R.id.loadingPanel).getVisibility());
        assertNotNull(((ImageView) activity.findViewById(R.id.imageViewProfilePic)).getDrawable());
        assertNotNull(((ImageView) activity.findViewById(R.id.imageViewSchoolLogo)).getDrawable());
        assertEquals("Power 2/5", text(activity, R.id.textStrengthPower));
        assertEquals("Fire 5/5", text(activity, R.id.textStrengthFire));
        assertEquals("Cool 3/5", text(activity, R.id.textStrengthCool));
        assertEquals("Speed 4/5", text(activity, R.id.textStrengthSpeed));
        assertEquals("Medals 4/5", text(activity, R.id.textDetailMedals));
        assertEquals("Badges 1/5", text(activity, R.id.textDetailBadges));
        assertEquals("Honor 2/5", text(activity, R.id.textDetailHonor));
        assertEquals("Civilian 3/5", text(activity, R.id.textDetailCivilian));
        assertEquals(5f, ((RatingBar) activity.findViewById(R.id.ratingBarProfile)).getRating(), 0f);

        // A second activity in the same test. Its profile request names a starId with no star, and
        // the failure message from the reply is shown as a toast.
        MainActivity stranger = AppRun.launch("NOBODY", "Southbank Academy", "X2");
        AppRun.open(stranger, R.id.menuProfile);
        AppRun.waitUntil(() -> "No star found for id NOBODY".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void entersARaceWithASportAndTwoSkills() throws Exception {
        MainActivity activity = AppRun.launch("S2", "Northfield High", "X1");
        AppRun.open(activity, R.id.menuBeAStar);
        MaterialBetterSpinner sport = activity.findViewById(R.id.materialspinnerSport);
        MaterialBetterSpinner skill1 = activity.findViewById(R.id.materialspinnerSkill1);
        MaterialBetterSpinner skill2 = activity.findViewById(R.id.materialspinnerSkill2);
        // The spinners' adapters stay null until the race page reply has arrived.
        AppRun.waitUntil(() -> sport.getAdapter() != null);
        assertEquals("Football Basketball Athletics", items(sport.getAdapter()));
        assertEquals("Dribbling Passing Shooting Sprinting Jumping", items(skill2.getAdapter()));

        // With nothing chosen, the refusal is awaited like a reply rather than read at once.
        activity.findViewById(R.id.btnEnterInRace).performClick();
        AppRun.waitUntil(() -> "Please choose a sport.".equals(ShadowToast.getTextOfLatestToast()));

        // Passing false sets the text without filtering the dropdown, as if an item had been
        // picked.
        sport.setText("Basketball", false);
        skill1.setText("Shooting", false);
        skill2.setText("Jumping", false);
        activity.findViewById(R.id.btnEnterInRace).performClick();
        AppRun.waitUntil(() -> "You are in the Basketball race!".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void ratesEachOtherStarUntilNoneIsLeft() throws Exception {
        MainActivity activity = AppRun.launch("S3", "Southbank Academy", "X2");
        AppRun.open(activity, R.id.menuRateStar);
        // S3 rates every other star in turn. Each click sends the ratings, and its reply brings
        // the next star, so the loop waits for each name.
        for (String name : new String[]{"Asha Rao", "Ben Okafor", "Dara Kelly"}) {
            AppRun.waitUntil(() -> text(activity, R.id.textStarName).equals(name));
            assertEquals(0.5f, ((RatingBar) activity.findViewById(R.id.rateStarPower)).getRating(), 0f);
            assertNotNull(((ImageView) activity.findViewById(R.id.imageViewStarPic)).getDrawable());
            ((RatingBar) activity.findViewById(R.id.rateStarFire)).setRating(4f);
            activity.findViewById(R.id.rateStarBtn).performClick();
        }
        // Once no star is left, the reply carries empty fields and the screen shows this message.
        AppRun.waitUntil(() -> text(activity, R.id.textProgressBar).equals("No star available , Please come later"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textProgressBar).getVisibility());
    }

    @Test
    public void sendsFeedbackAndRefusesAnEmptyBox() throws Exception {
        MainActivity activity = AppRun.launch("S1", "Northfield High", "X1");
        AppRun.open(activity, R.id.menuHelpAndSupport);
        EditText box = activity.findViewById(R.id.editTextReview);
        box.setText("Please add swimming.");
        activity.findViewById(R.id.btnFeedback).performClick();
        AppRun.waitUntil(() -> "Thank you for your feedback!".equals(ShadowToast.getTextOfLatestToast()));
        // The box is cleared after a successful send, so the second click sends empty text and is
        // refused.
        assertEquals("", box.getText().toString());

        activity.findViewById(R.id.btnFeedback).performClick();
        AppRun.waitUntil(() -> "Please write your feedback before sending it.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void webServiceCallReturnsTheTaggedReplyOrAFailure() throws Exception {
        // Empty ids are enough here: the activity serves only as the context for the direct calls.
        MainActivity activity = AppRun.launch("", "", "");
        JSONObject login = new JSONObject().put("email", "chen@school.test").put("password", "chen-pass");
        // invokeWS returns the backend's fields with WSResponseStatus added.
        JSONObject reply = new WebserviceAPICall().invokeWS(login, Constants.loginUrlSuffix, activity);
        assertEquals("success", reply.getString("WSResponseStatus"));
        assertEquals("S3", reply.getString("starId"));
        assertEquals("Southbank Academy", reply.getString("schoolName"));
        assertEquals("X2", reply.getString("xId"));

        // An unknown suffix gets a 404, for which invokeWS returns only WSstatus failure and shows
        // the not-found toast.
        reply = new WebserviceAPICall().invokeWS(login, "nosuchservice", activity);
        assertEquals("{\"WSstatus\":\"failure\"}", reply.toString());
        assertEquals("Requested resource not found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachScreenReportsABackendThatIsDown() throws Exception {
        MainActivity activity = AppRun.launch("S4", "Southbank Academy", "X2");
        AppRun.open(activity, R.id.menuRateStar);
        AppRun.waitUntil(() -> text(activity, R.id.textStarName).equals("Asha Rao"));
        // Stopped after the rating screen has loaded, so the rating click below is the first
        // request to find nothing listening.
        StandInBackend.stop();
        try {
            activity.findViewById(R.id.rateStarBtn).performClick();
            waitUntilReportedDown();
            // The first request of each screen fails in the same way. The toast is reset after
            // each one, so every screen has to show the message anew.
            for (int screen : new int[]{R.id.menuHome, R.id.menuProfile, R.id.menuRateStar, R.id.menuBeAStar}) {
                AppRun.open(activity, screen);
                waitUntilReportedDown();
            }
            // The loop ends on the BeAStar screen, so its button is the one on view.
            activity.findViewById(R.id.btnEnterInRace).performClick();
            waitUntilReportedDown();
            AppRun.open(activity, R.id.menuHelpAndSupport);
            activity.findViewById(R.id.btnFeedback).performClick();
            waitUntilReportedDown();
            JSONObject reply = new WebserviceAPICall().invokeWS(new JSONObject(), Constants.loginUrlSuffix, activity);
            assertEquals("{\"WSstatus\":\"failure\"}", reply.toString());
            assertEquals(DOWN, ShadowToast.getTextOfLatestToast());
        } finally {
            // start builds a new backend from the seed files, so anything stored by earlier
            // requests is gone for later tests.
            StandInBackend.start();
        }
    }

    @Test
    public void repliesThatArriveAfterLeavingAScreenAreDropped() throws Exception {
        // With NOBODY, the profile reply is a failure message. Each screen is left before its
        // reply is handled, and the waits below pass once that late reply has been dealt with.
        MainActivity activity = AppRun.launch("NOBODY", "Southbank Academy", "X2");
        View profilePanel = openAndLeave(activity, R.id.menuProfile, R.id.loadingPanel);
        // The held panel belongs to a fragment that has already been replaced. Its going GONE
        // shows the reply came back and was handled after the screen was left.
        AppRun.waitUntil(() -> profilePanel.getVisibility() == View.GONE);
        AppRun.open(activity, R.id.menuBeAStar);
        // The latest dialog closing marks the reply of the screen that opened it as handled.
        AppRun.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        activity.findViewById(R.id.btnEnterInRace).performClick();
        leave(activity);
        AppRun.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        AppRun.open(activity, R.id.menuHelpAndSupport);
        activity.findViewById(R.id.btnFeedback).performClick();
        leave(activity);
        AppRun.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());

        // The same steps with the server stopped, so the failure path runs after each screen has
        // been left.
        StandInBackend.stop();
        try {
            View homePanel = openAndLeave(activity, R.id.menuHome, R.id.loadingPanelRecyclerView);
            AppRun.waitUntil(() -> homePanel.getVisibility() == View.GONE);
            View panel = openAndLeave(activity, R.id.menuProfile, R.id.loadingPanel);
            AppRun.waitUntil(() -> panel.getVisibility() == View.GONE);
            openAndLeave(activity, R.id.menuBeAStar, R.id.btnEnterInRace);
            AppRun.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        } finally {
            StandInBackend.start();
        }
    }

    /**
     * Requires the DOWN toast and no dialog still showing; screens that show no dialog leave
     * getLatestDialog null. Resetting the toast afterwards stops the next wait from passing on
     * this one.
     */
    private static void waitUntilReportedDown() throws InterruptedException {
        AppRun.waitUntil(() -> DOWN.equals(ShadowToast.getTextOfLatestToast())
                && (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()));
        ShadowToast.reset();
    }

    /** Opens a screen and leaves it before its reply can arrive; returns the view with the given id on it. */
    private static View openAndLeave(MainActivity activity, int screen, int viewId) {
        shadowOf(activity).clickMenuItem(screen);
        // executePendingTransactions applies the menu's replace at once, without running the
        // looper. The new screen's reply therefore cannot be handled before leave replaces it in
        // turn.
        activity.getSupportFragmentManager().executePendingTransactions();
        View view = activity.findViewById(viewId);
        leave(activity);
        return view;
    }

    /** Goes to the invite screen before any reply can arrive. */
    private static void leave(MainActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.menuSendStarInvite);
        activity.getSupportFragmentManager().executePendingTransactions();
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String items(ListAdapter adapter) {
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Joins the adapter's items with single spaces, using each item's toString.
            items.append(i == 0 ? "" : " ").append(adapter.getItem(i));
        }
        return items.toString();
    }
}
