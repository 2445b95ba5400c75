/*
 * Static helpers that find the Context for fragment view creation and walk a Context down its
 * wrapper chain to a wanted Activity or ISessionActivity type. The unwrap loops share one shape:
 * test the current context against the wanted class, otherwise step to getBaseContext if the
 * context is a wrapper, otherwise stop with null. getRunningActivity works differently: it reads
 * the framework's hidden ActivityThread fields by reflection and returns the first activity record
 * not marked paused.
 */
package pl.torvavik.os.android.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.preference.PreferenceFragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.Vector;

import pl.torvavik.base.android.activities.ISessionActivity;
import android.util.ArrayMap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class UtilsActivitiesBase {

    /**
     * Get current context from the container or, if absent, from the inflater.
     *
     * @throws IllegalStateException when neither is given
     */
    public static Context
    tryGetContext(LayoutInflater inflater, ViewGroup container) throws IllegalStateException {
        Context context;
        // The container is preferred because it is non-null when the fragment is placed inside a
        // parent; the inflater's context is the fallback.
        if (container != null) {
            context = container.getContext();
        } else {
            if (inflater != null) {
                context = inflater.getContext();
            } else {
                throw new IllegalStateException("Cant get Context in fragment onCreateView ");
            }
        }
        return context;
    }

    private static <F> boolean isValidFragment(F fragment) {
        return (fragment instanceof Fragment);
    }

    private static View getRootViewOnActivity(Activity activity) throws InstantiationException {
        // Mirrors the helper in UtilsActivities: the window's decor view is the search scope.
        View result = activity.getWindow().getDecorView().getRootView();
        if (result == null) {
            throw new InstantiationException("Can't find view on activity - inflate view first");
        }
        return result;
    }

    private static Activity getPrefrenceFragmentActivity(PreferenceFragment pf) {
        return pf.getActivity();
    }

    @Nullable
    private static <T> Type
    getObjectParametrizedType(@NonNull T object) {
        // Returns the superclass of the first element's class; an empty vector or a non-Vector
        // gives null.
        Class<?> result = null;
        if (Vector.class.isAssignableFrom(object.getClass())) {
            Vector<?> vector = (Vector<?>) object;
            if (vector.size() > 0) {
                result = vector.get(0).getClass().getSuperclass();
            }
        }
        return result;
    }

    @Nullable
    public static Activity tryGetActivityOnView(@NonNull View view) {
        Activity activity = null;
        // Only a context that is directly an Activity is accepted, so a themed wrapper around an
        // activity yields null here even though unwrapAs would find the activity.
        View rootView = view.getRootView();
        if (rootView != null) {
            Context context = rootView.getContext();
            if (context != null) {
                if (Activity.class.isAssignableFrom(context.getClass())) {
                    activity = (Activity) context;
                }
            }
        }
        return activity;
    }

    @Nullable
    public static <A> A unwrapAs(Context context, Class<A> as) {
        A result = null;
        Context workContext = context;
        // Example: for a ContextThemeWrapper around a ContextWrapper around an Activity, with as
        // set to Activity, the loop steps through two getBaseContext calls and returns the
        // Activity. The loop stops with null when the chain reaches a non-wrapper or a null base
        // context.
        while (result == null && workContext != null) {
            Class<?> class_ = workContext.getClass();
            if (as.isAssignableFrom(class_)) {
                result = (A) workContext;
            } else if (ContextWrapper.class.isAssignableFrom(class_)) {
                workContext = ((ContextWrapper) workContext).getBaseContext();
            } else if (ContextThemeWrapper.class.isAssignableFrom(class_)) {
                workContext = ((ContextThemeWrapper) workContext).getBaseContext();
            } else {
                workContext = null;
            }
        }
        return result;
    }

    /**
     * Get activity on context.
     */
    public static Activity getActivityOnContext(Context context) {
        return getActivityOnContext(context, Activity.class);
    }

    @Nullable
    public static ISessionActivity getSessionActivityOnContext(Context context) {
        // Matches any context class implementing ISessionActivity, not only activities.
        return getSessionActivityOnContext(context, ISessionActivity.class);
    }

    /**
     * Get activity of context wrapper.
     */
    @Nullable
    public static <A extends ISessionActivity> A getSessionActivityOnContext(Context context, Class<A>
            activityForClass) {
        A activity = null;
        Context working = context;
        // Same unwrap walk as unwrapAs, with the target bounded to ISessionActivity.
        while (activity == null && working != null) {
            Class<?> class_ = working.getClass();
            if (activityForClass.isAssignableFrom(class_)) {
                activity = (A) working;
            } else if (ContextWrapper.class.isAssignableFrom(class_)) {
                working = ((ContextWrapper) working).getBaseContext();
            } else if (ContextThemeWrapper.class.isAssignableFrom(class_)) {
                working = ((ContextThemeWrapper) working).getBaseContext();
            } else {
                working = null;
            }
        }
        return activity;
    }

    /**
     * @param context          context to get activity out of
     * @param activityForClass class that activity must be inherited from
     * @param <A>              class that activity must be inherited from
     * @return Activity or null&nbsp;
     */
    @Nullable
    public static <A extends Activity> A getActivityOnContext(Context context, Class<A> activityForClass) {
        A activity = null;
        Context working = context;
        // Same unwrap walk, with the target bounded to Activity subclasses, so callers can ask for
        // a specific activity type and get null when the chain holds a different one.
        while (activity == null && working != null) {
            Class<?> class_ = working.getClass();
            if (activityForClass.isAssignableFrom(class_)) {
                activity = (A) working;
            } else if (ContextWrapper.class.isAssignableFrom(class_)) {
                working = ((ContextWrapper) working).getBaseContext();
            } else if (ContextThemeWrapper.class.isAssignableFrom(class_)) {
                working = ((ContextThemeWrapper) working).getBaseContext();
            } else {
                working = null;
            }
        }
        return activity;
    }

    /**
     * Returns the found activity's ComponentName, or null when the wrapper chain holds no
     * Activity.
     */
    private ComponentName getAssociatedActivity(Context context) {
        Activity activity = null;
        Context working = context;
        while (activity == null && working != null) {
            Class<? extends Context> class_ = working.getClass();
            if (Activity.class.isAssignableFrom(class_)) {
                activity = (Activity) working;
            } else if (ContextWrapper.class.isAssignableFrom(class_)) {
                working = ((ContextWrapper) working).getBaseContext();
            } else if (ContextThemeWrapper.class.isAssignableFrom(class_)) {
                working = ((ContextThemeWrapper) working).getBaseContext();
            } else {
                working = null;
            }
        }
        return activity != null ? activity.getComponentName() : null;
    }

    /**
     * Get running activity.
     *
     * @return Running activity
     */
    @TargetApi(19)
    public static Activity getRunningActivity() {
        try {
            // Reads the hidden mActivities, paused and activity fields by reflection. The cast
            // requires mActivities to be an android.util.ArrayMap, a class available from API 19
            // as the annotation states. Any reflection failure is rethrown wrapped in a
            // RuntimeException.
            Class activityThreadClass = Class.forName("android.app.ActivityThread");
            Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(
                    null);
            Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            ArrayMap activities = (ArrayMap) activitiesField.get(activityThread);
            for (Object activityRecord : activities.values()) {
                Class activityRecordClass = activityRecord.getClass();
                Field pausedField = activityRecordClass.getDeclaredField("paused");
                pausedField.setAccessible(true);
                // Returns the first record not marked paused in the map's iteration order. If
                // several are unpaused, only that first one is returned.
                if (!pausedField.getBoolean(activityRecord)) {
                    Field activityField = activityRecordClass.getDeclaredField("activity");
                    activityField.setAccessible(true);
                    Activity activity = (Activity) activityField.get(activityRecord);
                    return activity;
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        // Reached only when every record is paused or the map is empty.
        throw new RuntimeException("Didn't find the running activity");
    }


}
