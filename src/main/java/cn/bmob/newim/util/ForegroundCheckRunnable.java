/*
 * Posted 500 ms after an activity pause; if no activity has resumed since, so paused is still
 * true, it marks the tracker as background.
 */
package cn.bmob.newim.util;

final class ForegroundCheckRunnable implements Runnable {

    private ForegroundTracker tracker;

    ForegroundCheckRunnable(ForegroundTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public final void run() {
        if (tracker.foreground && tracker.paused) {
            tracker.foreground = false;
            for (Object l : tracker.listeners) {
            }
        }
    }
}
