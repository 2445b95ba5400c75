package pl.torvavik.projects.android.datezone.uncleaned.settings;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Companion of a preference activity: preferences that start other activities (e.g. an image
 * picker) register here and get the results the activity passes on, and they can reach the
 * activity's content view.
 */
public class ExtendedPreferenceManager {

    /**
     * A preference waiting for activity results.
     */
    public interface ActivityResultListener {
        /**
         * @return true when the result was the listener's and is consumed
         */
        boolean onActivityResult(int requestCode, int resultCode, Intent data);
    }

    private final WeakReference<Activity> _activityRef;
    private final List<ActivityResultListener> _activityResultListeners = new ArrayList<>();

    public ExtendedPreferenceManager(Activity activity) {
        _activityRef = new WeakReference<>(activity);
    }

    public void registerOnActivityResultListener(ActivityResultListener listener) {
        synchronized (_activityResultListeners) {
            if (listener != null && !_activityResultListeners.contains(listener)) {
                _activityResultListeners.add(listener);
            }
        }
    }

    public void unregisterOnActivityResultListener(ActivityResultListener listener) {
        synchronized (_activityResultListeners) {
            _activityResultListeners.remove(listener);
        }
    }

    /**
     * Passes an activity result to the registered listeners until one consumes it.
     *
     * @return true when a listener consumed it
     */
    public boolean dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        List<ActivityResultListener> listeners;
        synchronized (_activityResultListeners) {
            listeners = new ArrayList<>(_activityResultListeners);
        }
        for (ActivityResultListener listener : listeners) {
            if (listener.onActivityResult(requestCode, resultCode, data)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The activity's content view, or null when the activity is gone.
     */
    public ViewGroup getRootView() {
        Activity activity = _activityRef.get();
        View content = activity != null ? activity.findViewById(android.R.id.content) : null;
        return content instanceof ViewGroup ? (ViewGroup) content : null;
    }
}
