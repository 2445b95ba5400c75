package pl.torvavik.projects.android.datezone.uncleaned.listeners;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import java.lang.ref.WeakReference;

import pl.torvavik.os.android.activities.UtilsActivities;
import pl.torvavik.projects.android.datezone.uncleaned.utils.UtilsApp;

/**
 * Dismiss listener of the boot screen's dialogs: hides the soft keyboard a prompt may have left
 * open and, when asked to, finishes the boot activity with the dialog.
 */
public class DismissBootListener implements DialogInterface.OnDismissListener {

    private final WeakReference<Context> _contextRef;
    private final boolean _finishActivity;

    public DismissBootListener(Context context, boolean finishActivity) {
        _contextRef = new WeakReference<>(context);
        _finishActivity = finishActivity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        Context context = _contextRef.get();
        if (context == null) {
            return;
        }
        UtilsApp.hideSoftInput(context);
        if (_finishActivity) {
            Activity activity = UtilsActivities.getActivityOnContext(context);
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
