/*
 * Modal message dialog whose single button dismisses it and can also run a host activity action
 * chosen through the arguments bundle: back press, finish, logout, or logout with relogin.
 * onAttach stores the activity as host context before onCreateDialog reads the arguments and
 * builds the AlertDialog. The session manager comes from the activity when it is a
 * BaseDatezoneActivity, and from the SessionManager singleton otherwise. Both show overloads
 * reject the default tag by throwing and log framework errors instead of propagating them; the
 * manager overload also skips a tag that is already showing.
 */
package pl.torvavik.base.android.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import ch.qos.logback.classic.Logger;

import pl.torvavik.base.common.R;
import pl.torvavik.base.common.logging.core.RootLogger;
import pl.torvavik.os.client.SessionManager2;
import pl.torvavik.projects.android.datezone.activities.BaseDatezoneActivity;
import pl.torvavik.projects.android.datezone.usermgm.SessionManager;

public class StateDialogFragment extends DialogFragment {

    /**
     * Reserved tag: passing it to either show overload throws, so each caller has to supply its
     * own tag.
     */
    public static final String defaultTag = "defaultDialogFragmentTag";

    public static String profileNotReadyArgs = "profile_not_ready_dialog_fragment_arguments";
    /**
     * Bundle key for one of the DialogAction strings; onCreateDialog copies it into action for the
     * click handler.
     */
    public static String actionArg = "actionDialog";

    /**
     * The message text is required, while the button text is optional and replaced by the OK
     * string resource when absent.
     */
    public static String messageTextArg = "message_text_arg";
    public static String messageButtonTextArg = "message_button_text_arg";

    /** Actions run when the dialog button is clicked. */
    public @interface DialogAction {
        String noneAction = "none";
        String reloginAction = "should_relog_in";
        String logOutAction = "should_log_out";
        String finishAction = "should_finish_be_involved";
        String backPressedAction = "should_backPressed_be_involved";
    }

    /**
     * Set in onAttach and used for resources, the dialog builder and the activity actions, so
     * attachment has to happen before onCreateDialog.
     */
    Context hostContext;

    @DialogAction
    private String action;
    String negativeButtonText;


    private static Logger getLogger() {
        return RootLogger.get().getRootLogger();
    }

    private boolean dismissPending;


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Missing arguments or a missing message fail fast with NullPointerException rather than
        // producing an empty dialog.
        if(args != null) {
            this.action = args.getString(actionArg);
        } else {
            throw new NullPointerException("Dialog null pointer exception: Arguments not sets");
        }
        String message = args.getString(messageTextArg);
        // Optional receiver code handed on to tryLogoutUser; it is -1 when the key is absent.
        int regReceiverForCode = args.getInt("registerReceiverOnCreateCodeKey", -1);
        if(message == null) {
            throw new NullPointerException("Dialog null pointer exception: Argument - message not set!");
        }
        String buttonText = args.getString(messageButtonTextArg);
        if(buttonText != null) {
            negativeButtonText = buttonText;
        } else {
            negativeButtonText = hostContext.getResources().getString(R.string.OK);
        }
        return createDialog(message, regReceiverForCode);
    }

    private Dialog createDialog(String message, final int registerReceiverActivityOnCreateCodeKey) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(hostContext);
        alertDialogBuilder.setMessage(message);
        // negative button runs the requested action
        alertDialogBuilder.setNegativeButton(
                negativeButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Actions need an Activity; with any other host context the click only
                        // dismisses the dialog.
                        if (Activity.class.isAssignableFrom(hostContext.getClass())) {
                            try {
                                Activity activity = (Activity) hostContext;
                                SessionManager2 sessionManager2;
                                // BaseDatezoneActivity subclasses supply their own session
                                // manager, while other activities fall back to the SessionManager
                                // singleton.
                                boolean modernActivity = BaseDatezoneActivity.class.isAssignableFrom(activity.getClass());
                                if (modernActivity) {
                                    sessionManager2 = ((BaseDatezoneActivity) activity).getSessionManager();
                                } else {
                                    sessionManager2 = SessionManager.getInstance();
                                }
                                // An action matching no case, such as "none", leaves only the
                                // dismiss already done above.
                                switch (action) {
                                    case DialogAction.backPressedAction:
                                        activity.onBackPressed();
                                        break;
                                    case DialogAction.finishAction:
                                        activity.finish();
                                        break;
                                    case DialogAction.logOutAction:
                                        // Logout and relogin make the same call and differ only in
                                        // the last flag, which is false here and true for relogin.
                                        sessionManager2.tryLogoutUser(sessionManager2.getSettings(),
                                                registerReceiverActivityOnCreateCodeKey, false);
                                        break;
                                    case DialogAction.reloginAction:
                                        sessionManager2.tryLogoutUser(sessionManager2.getSettings(),
                                                registerReceiverActivityOnCreateCodeKey, true);
                                        break;
                                }
                            } catch (IllegalStateException ise) {
                                getLogger().warn("Unable to proceed DialogState logout as: {}", ise.getMessage());
                            }
                        }
                    }
                });
        AlertDialog alert = alertDialogBuilder.create();
        // Together with setCancelable(false), this leaves the button as the only way to close the
        // dialog, so neither a touch outside nor a back press bypasses the chosen action.
        alert.setCanceledOnTouchOutside(false);
        // set no cancel able
        setCancelable(false);
        return alert;
    }

    // hold reference of host context
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Keeps the attaching activity as host context for building the dialog and running its
        // actions.
        this.hostContext = activity;
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        int id = -1;
        // The tag check sits outside the try, so the default tag throws to the caller, while
        // exceptions from the framework show are only logged and the method returns -1.
        if(isValidTag(tag)) {
            try {
                id = super.show(transaction, tag);
            } catch (Exception e) {
                getLogger().error(e.getMessage());
            }
        }
        return id;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        Fragment prevFragm = manager.findFragmentByTag(tag);
        // Shows only when no fragment with this tag is already added, so repeated calls with the
        // same tag do not stack dialogs.
        if(prevFragm == null ||  !prevFragm.isAdded()) {
            if(isValidTag(tag)) {
                try {
                    super.show(manager, tag);
                } catch (Exception e) {
                    getLogger().error(e.getMessage());
                }
            }
        }
    }

    private static boolean checkForGivenTag(String tag ) {
        // The tag must be non-null, because equals is called on it; the default tag is logged at
        // debug level and then rejected.
        if (tag.equals(defaultTag)){
            String msg = "Given TAG could be default Activity should implement own TAG!!!";
            getLogger().debug(msg);
            throw new RuntimeException(msg);
        }
        return true;
    }

    /**
     * Returns true for any other tag and never returns false, because rejection happens by
     * exception.
     */
    public static boolean isValidTag(String tag) {
        return checkForGivenTag(tag);
    }
}
