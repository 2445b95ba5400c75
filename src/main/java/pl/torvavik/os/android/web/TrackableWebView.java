/*
 * A WebView that pauses and resumes itself with the TrackStateActivity hosting it. The constructor
 * finds that activity from the context, holds it only through a weak reference and registers the
 * view as its observer, so onTrackedEvent can forward lifecycle events.
 */
package pl.torvavik.os.android.web;

import android.content.Context;
import android.webkit.WebView;

import java.lang.ref.WeakReference;

import pl.torvavik.base.android.activities.TrackStateActivity;
import pl.torvavik.os.android.activities.UtilsActivities;

public class TrackableWebView extends WebView implements TrackStateActivity.TrackStateObserver {
    /**
     * pobiera aktywność śledzącą
     * @return TrackStateActivity
     */
    protected TrackStateActivity getTrackStateActivity(){
        return activityRef!= null ? activityRef.get() : null;

    }
    private final WeakReference<TrackStateActivity> activityRef;
    public TrackableWebView(Context context) {
        super(context);
        TrackStateActivity activity = UtilsActivities.getActivityOnContext(context, TrackStateActivity.class);
        activityRef = new WeakReference<>(activity);
        // Registration is skipped when no activity was found or the weak reference is already
        // cleared.
        if(getTrackStateActivity()!=null) {
            getTrackStateActivity().addTrackStateObserver(this);
        }
    }

    @Override
    public void onTrackedEvent(TrackStateActivity activity, int trackState) {
        // pauseTimers and resumeTimers act on every WebView in the process, not just this one. Any
        // other state value is ignored.
        switch (trackState) {
            case TrackStateActivity.StateEvent.RESUME:
                onResume();
                resumeTimers();
                break;
            case TrackStateActivity.StateEvent.PAUSE:
                onPause();
                pauseTimers();
                break;
        }
    }
}
