package pl.torvavik.projects.android.datezone.uncleaned.listeners;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import java.lang.ref.WeakReference;

import pl.torvavik.os.android.activities.UtilsActivities;

/**
 * A dialog click listener that knows the activity its dialog belongs to (held weakly).
 */
public abstract class ExtendedOnClickListener implements DialogInterface.OnClickListener {

    private WeakReference<Context> _contextRef;

    public ExtendedOnClickListener() {
    }

    public ExtendedOnClickListener(Activity activity) {
        this((Context) activity);
    }

    public ExtendedOnClickListener(Context context) {
        setContext(context);
    }

    protected void setContext(Context context) {
        _contextRef = context != null ? new WeakReference<>(context) : null;
    }

    /**
     * The activity of the context given, or null when there is none (or it is gone).
     */
    public Activity getActivity() {
        Context context = _contextRef != null ? _contextRef.get() : null;
        return context != null ? UtilsActivities.getActivityOnContext(context) : null;
    }

    @Override
    public abstract void onClick(DialogInterface dialog, int which);
}
