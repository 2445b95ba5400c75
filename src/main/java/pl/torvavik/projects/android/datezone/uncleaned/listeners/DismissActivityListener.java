/*
 * Closes the activity held by ExtendedOnClickListener, from either a dialog button or a plain view
 * click; the dialog path dismisses the dialog first. finish skips a null activity or one that is
 * already finishing, so repeated clicks do not call Activity.finish again.
 */
package pl.torvavik.projects.android.datezone.uncleaned.listeners;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.design.widget.Snackbar;
import android.view.View;

public class DismissActivityListener   extends ExtendedOnClickListener
        implements View.OnClickListener {

    public DismissActivityListener(Activity cast) {
        super(cast);
    }

    public DismissActivityListener(Context context) {
        super(context);
    }
    public DismissActivityListener() {

    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog is dismissed before its owning activity is finished.
        dialog.dismiss();
        finish();
    }

    @Override
    public void onClick(View v) {
        Class<Snackbar> s = Snackbar.class;
        Class<? extends View> aClass = v.getClass();
        boolean snackedItem = s.isAssignableFrom(aClass);

        if(snackedItem){
        }
        finish();
    }

    protected void finish() {
        Activity activity = getActivity();
        if(activity!=null && !activity.isFinishing())
            activity.finish();
    }
    private void dismissSnack(Snackbar snack) {
        if(snack!=null && snack.isShown()){
            snack.dismiss();
        }
    }
}
