// Stand-in for Millennial Media SDK com.millennialmedia.internal.ActivityListenerManager: listeners of an
// activity's lifecycle, keyed by the activity's hash.
package com.millennialmedia.internal;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityListenerManager {
    public static class ActivityListener {
        public void onDestroyed(Activity activity) { }
    }

    private static final Map<Integer, List<ActivityListener>> sListeners = new HashMap<>();

    public static synchronized void registerListener(int activityHash, ActivityListener listener) {
        List<ActivityListener> list = sListeners.get(activityHash);
        if (list == null) sListeners.put(activityHash, list = new ArrayList<>());
        if (!list.contains(listener)) list.add(listener);
    }

    public static synchronized void unregisterListener(int activityHash, ActivityListener listener) {
        List<ActivityListener> list = sListeners.get(activityHash);
        if (list != null) list.remove(listener);
    }

    /** Tells the listeners of the activity that it was destroyed and forgets them. */
    public static void onActivityDestroyed(Activity activity) {
        List<ActivityListener> list;
        synchronized (ActivityListenerManager.class) { list = sListeners.remove(activity.hashCode()); }
        if (list != null) for (ActivityListener l : list) l.onDestroyed(activity);
    }
}
