/*
 * Tracks whether the app is in the foreground, using activity lifecycle callbacks on one
 * process-wide instance. A resume sets foreground at once. A pause only schedules a check 500 ms
 * later, so moving between activities, where one pauses and the next resumes, cancels that check.
 * The app therefore never reads as background during such a move. Only the resume and pause
 * callbacks do any work.
 */
package cn.bmob.newim.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ForegroundTracker implements Application.ActivityLifecycleCallbacks {
    public static final String TAG = ForegroundTracker.class.getName();
    private static ForegroundTracker instance;
    boolean foreground = false, paused = true;
    /**
     * With no looper argument, the Handler binds to the thread that creates the tracker, which is
     * the thread that first calls init; the delayed check runs there.
     */
    private Handler handler = new Handler();
    private Runnable delayedCheck;
    /**
     * A copy-on-write list lets it be iterated while other code adds or removes entries.
     */
    List<Object> listeners = new CopyOnWriteArrayList<>();

    /**
     * Must run once with the Application before getInstance. Later calls return the same instance
     * and do not register callbacks again.
     */
    public static ForegroundTracker init(Application application) {
        if (instance == null) {
            instance = new ForegroundTracker();
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public static ForegroundTracker getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Foreground is not initialised - invoke "
                    + "at least once with parameterised init/get");
        }
        return instance;
    }

    /**
     * 是否处于前台
     */
    public final boolean isForeground() {
        return foreground;
    }


    @Override
    public void onActivityResumed(Activity activity) {
        paused = false;
        boolean wasBackground = !foreground;
        foreground = true;

        // Cancelling the pending check keeps it from marking background after this resume.
        if (delayedCheck != null) {
            handler.removeCallbacks(delayedCheck);
        }

        if (wasBackground) {
            for (Object l : listeners) {
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        paused = true;
        if (delayedCheck != null) {
            handler.removeCallbacks(delayedCheck);
        }
        // Only one check is pending at a time. Example: a pause at 0 ms and a resume at 200 ms
        // cancel the check, but with no resume by 500 ms, foreground becomes false.
        handler.postDelayed(delayedCheck = new ForegroundCheckRunnable(this), 500);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
