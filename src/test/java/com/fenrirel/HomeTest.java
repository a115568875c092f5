/*
 * Drives the home screen of a launched MainActivity against StandInBackend. It covers the first
 * page of news cards, paging on scroll and pull to refresh. It also covers posting as the star or
 * as MR.X, and refusing text that is too long, empty or the placeholder. Waits go on the adapter's
 * item count, because replies arrive asynchronously and the adapter may not exist yet.
 */
package com.fenrirel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrirel.fenrirel.MainActivity;
import com.fenrirel.fenrirel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void showsTheSchoolsFirstPageAsCards() throws Exception {
        MainActivity activity = AppRun.launch("S1", "Northfield High", "X1");
        RecyclerView cards = activity.findViewById(R.id.cardList);
        // StandInBackend pages news ten at a time, so this waits for exactly the first page.
        AppRun.waitUntil(() -> count(cards) == 10);

        assertEquals(View.GONE, activity.findViewById(R.id.loadingPanelRecyclerView).getVisibility());
        assertCard(cards, 0, "MR.X", "Sports day is next month.");
        assertCard(cards, 1, "Asha Rao", "Training moved to the main field.");
        assertNotNull(((ImageView) cards.getChildAt(0).findViewById(R.id.cardimage)).getDrawable());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageAndPullingDownReloads() throws Exception {
        MainActivity activity = AppRun.launch("S1", "Northfield High", "X1");
        RecyclerView cards = activity.findViewById(R.id.cardList);
        AppRun.waitUntil(() -> count(cards) == 10);
        List<Integer> inserted = new ArrayList<>();
        // Registered after the first page has arrived, so only later inserts are recorded, each as
        // a start and a count.
        cards.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                inserted.addAll(Arrays.asList(start, count));
            }
        });

        // Showing position 9 puts the last visible item within the scroll listener's threshold of
        // the end, so the next page is asked for. The school has twelve items in all, so that page
        // brings two.
        cards.scrollToPosition(9);
        AppRun.waitUntil(() -> count(cards) == 12);
        cards.scrollToPosition(11);
        AppRun.idle();
        // The second page must arrive as one insert of two items at position 10, not as a reload
        // of the whole list.
        assertEquals(Arrays.asList(10, 2), inserted.subList(0, 2));
        assertCard(cards, cards.getChildCount() - 1, "Asha Rao", "Football trials start on Monday.");
        for (int child = 0; child < cards.getChildCount(); child++) {
            CardView card = (CardView) cards.getChildAt(child);
            // Even adapter positions get White and odd ones get tab1. The adapter position is used
            // because the children are recycled views, and the first child need not be position 0.
            int colour = cards.getChildAdapterPosition(card) % 2 == 0 ? R.color.White : R.color.tab1;
            assertEquals(activity.getColor(colour), card.getCardBackgroundColor().getDefaultColor());
        }

        cards.scrollToPosition(0);
        AppRun.idle();
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeToRefresh);
        // What a pull down hands on once the spinner has settled.
        swipe.setRefreshing(true);
        // The listener is read from the private mListener field by reflection and called directly,
        // so no drag gesture has to be simulated.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // The refresh must reload from the first page, leaving ten items, and turn the spinner
        // off.
        AppRun.waitUntil(() -> count(cards) == 10 && !swipe.isRefreshing());
        assertCard(cards, 0, "MR.X", "Sports day is next month.");
    }

    @Test
    public void postsAsTheStarOrAsMrXAndRefusesBadStories() throws Exception {
        // The first post makes the count 1, so this school starts with no news and each post is
        // counted from zero.
        MainActivity activity = AppRun.launch("S3", "Southbank Academy", "X2");
        RecyclerView cards = activity.findViewById(R.id.cardList);
        EditText box = activity.findViewById(R.id.editTextNews);
        TextView counter = activity.findViewById(R.id.textNewsCount);
        View post = activity.findViewById(R.id.imageButtonNews);
        AppRun.waitUntil(() -> cards.getAdapter() != null);

        box.setText("Relay team picked.");
        // The counter shows the characters left: 200 minus the 18 of "Relay team picked." gives
        // 182.
        assertEquals("182", counter.getText().toString());
        post.performClick();
        AppRun.waitUntil(() -> count(cards) == 1 && box.getText().length() == 0);
        assertCard(cards, 0, "Chen Li", "Relay team picked.");

        // With radioMrX chosen, the next post goes out under the school's xId, so its card shows
        // MR.X. The Ł checks that non-ASCII text survives the round trip.
        activity.findViewById(R.id.radioMrX).performClick();
        box.setText("Guess who won, Łukasz?");
        post.performClick();
        AppRun.waitUntil(() -> count(cards) == 2);
        assertCard(cards, 0, "MR.X", "Guess who won, Łukasz?");

        // new char[201] is all '\0', and each one is replaced by 'a', giving 201 characters. 200 -
        // 201 gives -1, shown in red.
        box.setText(new String(new char[201]).replace('\0', 'a'));
        assertEquals("-1", counter.getText().toString());
        assertEquals(activity.getColor(R.color.red), counter.getCurrentTextColor());
        post.performClick();
        // No wait is needed: the too-long, empty and placeholder checks produce their toast at
        // once.
        assertEquals("News length exceeds 200", ShadowToast.getTextOfLatestToast());
        box.setText("");
        post.performClick();
        assertEquals("Please enter your story to post.", ShadowToast.getTextOfLatestToast());
        box.setText("Put your mind Here...");
        // Reset first, so this assertion cannot pass on the identical toast from the empty box
        // above.
        ShadowToast.reset();
        post.performClick();
        assertEquals("Please enter your story to post.", ShadowToast.getTextOfLatestToast());

        // MR.X is still chosen, so the post uses this xId. postnews answers 404 for a poster the
        // backend does not know, which shows the not-found toast and leaves the two cards.
        RuntimeEnvironment.getApplication().getSharedPreferences("starUser", 0).edit().putString("xId", "NOBODY").commit();
        box.setText("Who am I?");
        post.performClick();
        AppRun.waitUntil(() -> "Requested resource not found".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, count(cards));
    }

    /**
     * Gives -1 while no adapter is set, so conditions on counts stay false until the first reply.
     */
    private static int count(RecyclerView cards) {
        return cards.getAdapter() == null ? -1 : cards.getAdapter().getItemCount();
    }

    /**
     * child indexes the laid-out child views, not adapter positions.
     */
    private static void assertCard(RecyclerView cards, int child, String name, String text) {
        View card = cards.getChildAt(child);
        assertEquals(name, ((TextView) card.findViewById(R.id.textName)).getText().toString());
        assertEquals(text, ((TextView) card.findViewById(R.id.bodyText)).getText().toString());
    }

}
