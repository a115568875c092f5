/*
 * Helpers the Robolectric tests share. launch starts StandInBackend, stores the signed-in star's
 * ids in the starUser preferences and builds MainActivity through setup. open, waitUntil and idle
 * then run the main looper, so queued fragment transactions and backend replies get handled.
 * StandInBackend.start returns at once if a server is already running.
 */
package com.fenrirel;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fenrirel.fenrirel.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.StandInBackend;

/** Runs the app as its users do: signed in as a star, against the stand-in backend. */
public final class AppRun {

    private AppRun() {
    }

    public static MainActivity launch(String starId, String schoolName, String xId) throws Exception {
        StandInBackend.start();
        // Written before the activity is built, so the ids are in place for anything its first
        // screen reads during setup. commit writes them synchronously.
        RuntimeEnvironment.getApplication().getSharedPreferences("starUser", 0).edit()
                .putString("starId", starId).putString("schoolName", schoolName).putString("xId", xId).commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Chooses a screen from the action bar menu. */
    public static void open(MainActivity activity, int menuItemId) {
        shadowOf(activity).clickMenuItem(menuItemId);
        idle();
    }

    /** Lets the main looper run until the condition holds, as replies from the backend arrive. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of about 10 ms each, roughly five seconds. Each round, the looper runs
        // the tasks that are due, and the sleep gives backend replies real time to arrive.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        idle();
        // The condition is checked once more after the final idle, so a condition met during that
        // idle still passes.
        assertTrue("timed out waiting for the app", condition.getAsBoolean());
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
