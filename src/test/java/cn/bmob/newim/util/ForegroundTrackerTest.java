/*
 * Checks ForegroundTracker as a singleton. getInstance fails before init, and a second init
 * returns the first tracker without registering callbacks on the other application. Foreground
 * state then follows activity resume and pause. A pause only turns into background after 500 ms on
 * the main looper, and a resume inside that window keeps the app in the foreground.
 */
package cn.bmob.newim.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ForegroundTrackerTest {

    @Test
    public void tracksForegroundWithDelayedBackground() {
        try {
            ForegroundTracker.getInstance();
            fail("getInstance before init must throw");
        } catch (IllegalStateException expected) {
        }
        ForegroundTracker tracker = ForegroundTracker.init(RuntimeEnvironment.getApplication());
        final int[] registrations = {0};
        // Counts registrations, so the test can show that a repeated init does not register with
        // another Application.
        Application other = new Application() {
            @Override
            public void registerActivityLifecycleCallbacks(ActivityLifecycleCallbacks callback) {
                registrations[0]++;
            }
        };
        assertSame(tracker, ForegroundTracker.init(other));
        assertEquals(0, registrations[0]);
        assertSame(tracker, ForegroundTracker.getInstance());
        // No activity has resumed yet, so the tracker starts in the background.
        assertFalse(tracker.isForeground());

        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        assertTrue(tracker.isForeground());

        activity.pause();
        // At 499 ms after the pause, the delayed switch to background has not run yet.
        looper.idleFor(Duration.ofMillis(499));
        assertTrue(tracker.isForeground());
        activity.resume();
        // After resuming inside the window, the app stays foreground even well past the original
        // 500 ms.
        looper.idleFor(Duration.ofMillis(1000));
        assertTrue(tracker.isForeground());

        activity.pause();
        looper.idleFor(Duration.ofMillis(499));
        assertTrue(tracker.isForeground());
        // The 500th millisecond lets the delayed switch run.
        looper.idleFor(Duration.ofMillis(1));
        assertFalse(tracker.isForeground());
    }
}
