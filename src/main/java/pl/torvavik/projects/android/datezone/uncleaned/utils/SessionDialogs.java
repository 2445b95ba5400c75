/*
 * Shows confirmation dialogs for leaving the app or logging out and hands the user's choice to the
 * application. showDialog builds either an exit or a logout dialog, keeps it in a field and
 * refuses to open a second one while one is showing. The positive button's listener finds the
 * activity behind the context and, when the application is a SessionUserStateApp, asks it to close
 * or to log out; the negative button only dismisses. The static warning shows a separate dialog
 * fragment instead.
 */
package pl.torvavik.projects.android.datezone.uncleaned.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;

import pl.torvavik.base.android.applications.specialized.SessionUserStateApp;
import pl.torvavik.base.android.dialogs.ExtendedDialog;
import pl.torvavik.base.common.R;
import pl.torvavik.os.android.activities.UtilsActivities;
import pl.torvavik.os.client.SessionManager2;

public class SessionDialogs {

    private ExtendedDialog dialog;
    private final int regCode;

    /**
     * Shared by both dialogs as the negative button's action.
     */
    private DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            dialogInterface.dismiss();
        }
    };

    @SuppressWarnings("unused") // the constructor taking the activity registration code must be used
    private SessionDialogs() {
        throw new UnsupportedOperationException("Cant use this dialog constructor!");
    }

    public SessionDialogs(int activityRegCode) {
        this.regCode = activityRegCode;
    }

    public static void warnAboutOperationsInProgress(Context context) {
        // Anything other than an Activity, including null, is ignored and nothing is shown.
        if(context != null && Activity.class.isAssignableFrom(context.getClass())) {
            Activity activity = (Activity) context;
            Resources res = activity.getResources();
            new DialogFragmentHelper().showDialogFragment(context,
                    "exit_fragment_tag", res.getString(R.string.cant_log_out_pleas_wait),
                    res.getString(R.string.OK));
        }
    }

    private ExtendedDialog createLogOutDialog(Context context,
                                      SessionManager2 sessionManager) {
        ExtendedDialog dialog = ExtendedDialog.createThemedDialog(context, sessionManager);
        Resources res = context.getResources();
        dialog.setTitle(res.getString(R.string.logout_ask));
        String onLoginText = res.getString(R.string.yes);
        String onCloseText = res.getString(R.string.cancel_text);

        // With a default user set, logout is replaced: a hard-coded message is shown instead of
        // the logout prompt, and the positive button takes the exit path (isExit true).
        dialog.setMessage(sessionManager.isDefaultUserSet() ?
                "Z uwagi na ustawienie domyślnego użytkownika w opcjach programu wylogowanie jest niemożliwe. Czy zamiast tego chcesz wyjść?" :
                res.getString(R.string.wanna_log_out));

        dialog.setButton (DialogInterface.BUTTON_POSITIVE, onLoginText,
                sessionManager.isDefaultUserSet() ?
                new SessionDialogListener(context, sessionManager, true) :
                new SessionDialogListener(context, sessionManager, false)
                );

        dialog.setButton (DialogInterface.BUTTON_NEGATIVE, onCloseText,
                cancelListener);
        return dialog;
    }


    private ExtendedDialog createExitDialog(Context context,
                                                SessionManager2 sessionManager) {
        ExtendedDialog dialog = ExtendedDialog.createThemedDialog(context, sessionManager);

        Resources res = context.getResources();

        dialog.setTitle(res.getString(R.string.exit_text));
        dialog.setMessage(res.getString(R.string.really_want_to_exit));

        dialog.setButton (DialogInterface.BUTTON_POSITIVE, res.getString(R.string.yes),
                new SessionDialogListener( context, sessionManager, true));

        dialog.setButton (DialogInterface.BUTTON_NEGATIVE, res.getString(R.string.cancel_text),
                cancelListener);
        return dialog;
    }

    public boolean showDialog(Context context, SessionManager2 sessionManager, boolean isAppExit) {
        // Returns false and keeps the current dialog while it is still on screen; a dismissed or
        // never-created dialog is replaced by a new one, and true is returned.
        if(dialog != null && dialog.isShowing()) {
            return false;
        }
        dialog = isAppExit ?
                createExitDialog(context, sessionManager) :
                createLogOutDialog(context, sessionManager);
        dialog.show();
        return true ;
    }

    private boolean dismissDialog() {
        // Dismisses only a dialog that is showing and reports whether it did.
        if(dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            return true;
        }
        return false;
    }


    /**
     * isExit picks which application callback a positive click triggers; the session manager
     * argument is accepted but not stored.
     */
    private class SessionDialogListener implements DialogInterface.OnClickListener {

        private final Context context;
        private final boolean isExit;

        public SessionDialogListener(Context context,
                                     SessionManager2 sessionManager,
                                     boolean isExit) {
            this.context = context;
            this.isExit = isExit;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The activity is resolved from the context through UtilsActivities; if none is found,
            // or the application is not a SessionUserStateApp, no callback runs, but the dialog is
            // still dismissed.
            Activity activity = UtilsActivities.getActivityOnContext(context);
            if(activity != null) {
                Application application = activity.getApplication();
                if(application!= null && SessionUserStateApp.class.isAssignableFrom(application.getClass())) {
                    SessionUserStateApp app = (SessionUserStateApp) application;
                    if(isExit){
                        app.onAppAttemptClose(activity);
                    }else {
                        app.onAppAttemptLogOut(activity);
                    }
                }
            }
            dialog.dismiss();
        }
    }
}
