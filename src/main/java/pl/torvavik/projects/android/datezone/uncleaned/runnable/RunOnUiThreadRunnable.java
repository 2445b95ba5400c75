/*
 * Wraps an action so that running it hands the action to the activity's runOnUiThread, which runs
 * it at once on the UI thread or posts it there.
 */
package pl.torvavik.projects.android.datezone.uncleaned.runnable;

import android.app.Activity;

public class RunOnUiThreadRunnable implements Runnable {

    private final Activity activity;
    private final Runnable action;

    public RunOnUiThreadRunnable(Activity activity, Runnable action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void run() {
        activity.runOnUiThread(action);
    }
}
