/*
 * Adds lookups over the weakly held context of WeakContextRunnable. Each method gets the context,
 * passes it to a UtilsActivities helper for an object of the asked type, and returns null instead
 * of throwing when the context has already been collected. Callers must therefore check every
 * result for null.
 */
package pl.torvavik.projects.android.datezone.uncleaned.runnable;

import android.app.Activity;
import android.content.Context;

import pl.torvavik.base.android.activities.ISessionActivity;
import pl.torvavik.os.android.activities.UtilsActivities;

public abstract class ActivityRunnable extends WeakContextRunnable {

    /**
     * Generic over any class, unlike the getters below, which bound the type to Activity or
     * ISessionActivity.
     */
    public <A> A getAsOrNull(Class<A> classFor) {
        A returnValueOrNull = null;
        try {
            Context context = getContext();
            returnValueOrNull = UtilsActivities.unwrapAs(context, classFor);
        } catch (ContextGoneException e){}
        return returnValueOrNull;
    }


    /**
     * Zwraca dzialajaca aktywność.
     * @return Activity  lub null, jesli nie znaleziono
     */
    public Activity getActivityOrNull() {
        Activity activity =  null;
        try {
            Context context = getContext();
            activity =  UtilsActivities.getActivityOnContext(context);
        } catch (ContextGoneException e){}
        return activity;
    }

    public <A extends Activity> A getActivityOrNull(Class<A> classForActivity) {
        A activity = null;
        try {
            Context context = getContext();
            activity = UtilsActivities.getActivityOnContext(context, classForActivity);
        } catch (ContextGoneException e){}
        return activity;
    }

    public <A extends ISessionActivity> A getSessionActivityOrNull(Class<A> activityForClass) {
        A activity = null;
        try {
            Context context = getContext();
            activity = UtilsActivities.getSessionActivityOnContext(context, activityForClass);
        } catch (ContextGoneException e){}
        return activity;
    }
    public ActivityRunnable(Context context) {
        super(context);
    }
}
