package pl.torvavik.projects.android.datezone.uncleaned.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import pl.torvavik.base.android.fragments.StateDialogFragment;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.constrains.constants.ByteSymbols;
import ch.qos.logback.classic.Logger;
import pl.torvavik.base.common.logging.core.RootLogger;
import pl.torvavik.os.android.activities.UtilsActivities;

/**
 * Shows and dismisses the app's one-button state dialogs ({@link StateDialogFragment}) and short
 * toasts, from any thread.
 */
public class DialogFragmentHelper {

    private static Logger getLogger() {
        return RootLogger.get().getRootLogger();
    }

    private static void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    /**
     * A state dialog with the message and button text (OK when null) that only closes.
     */
    public void showDialogFragment(Context context, String tag, String message, String buttonText) {
        showDialogFragment(context, tag, message, buttonText, StateDialogFragment.DialogAction.noneAction);
    }

    /**
     * A state dialog whose button, after closing it, runs the {@link StateDialogFragment.DialogAction}
     * named (finish, back, log out, log in again, or none) on the activity.
     */
    public void showDialogFragment(Context context, final String tag, String message, String buttonText,
                                   String action) {
        final Activity activity = context != null ? UtilsActivities.getActivityOnContext(context) : null;
        if (activity == null || activity.isFinishing()) {
            getLogger().warn("no activity to show dialog " + tag + " on");
            return;
        }
        Bundle args = new Bundle();
        args.putString(StateDialogFragment.actionArg, action);
        args.putString(StateDialogFragment.messageTextArg, message);
        if (buttonText != null) {
            args.putString(StateDialogFragment.messageButtonTextArg, buttonText);
        }
        final StateDialogFragment dialogFragment = new StateDialogFragment();
        dialogFragment.setArguments(args);
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (!activity.isFinishing()) {
                    dialogFragment.show(activity.getFragmentManager(), tag);
                }
            }
        });
    }

    /**
     * Closes the dialog fragment shown under the tag, if there is one.
     */
    public static void dismissDialogFragment(final Activity activity, final String tag) {
        if (activity == null) {
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Fragment fragment = activity.getFragmentManager().findFragmentByTag(tag);
                if (fragment instanceof DialogFragment) {
                    ((DialogFragment) fragment).dismissAllowingStateLoss();
                }
            }
        });
    }

    /**
     * A dialog with the message, a "try again" button that runs the listener, and a cancel
     * button that only closes it.
     */
    public static void setTextDialogFragment(Context context, final String tag, String message,
                                             DialogInterface.OnClickListener onRetry) {
        final Activity activity = context != null ? UtilsActivities.getActivityOnContext(context) : null;
        if (activity == null || activity.isFinishing()) {
            getLogger().warn("no activity to show dialog " + tag + " on");
            return;
        }
        final TextDialogFragment dialogFragment = new TextDialogFragment();
        Bundle args = new Bundle();
        args.putString(StateDialogFragment.messageTextArg, message);
        dialogFragment.setArguments(args);
        dialogFragment._onRetry = onRetry;
        runOnMain(new Runnable() {
            @Override
            public void run() {
                FragmentManager fragmentManager = activity.getFragmentManager();
                Fragment shown = fragmentManager.findFragmentByTag(tag);
                if (!activity.isFinishing() && (shown == null || !shown.isAdded())) {
                    dialogFragment.show(fragmentManager, tag);
                }
            }
        });
    }

    public static void threadShortToast(Context context, int messageResId) {
        if (context != null) {
            threadShortToast(context, context.getString(messageResId));
        }
    }

    /**
     * The two texts joined with a space, e.g. "No application found to open this resource: browser".
     */
    public static void threadShortToast(Context context, int messageResId, int detailResId) {
        if (context != null) {
            threadShortToast(context, context.getString(messageResId) + ByteSymbols.SPACE_STRING
                    + context.getString(detailResId));
        }
    }

    public static void threadShortToast(final Context context, final String message) {
        if (context == null || message == null) {
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The dialog of {@link #setTextDialogFragment}.
     */
    public static class TextDialogFragment extends DialogFragment {

        private DialogInterface.OnClickListener _onRetry;

        /**
         * One restored with its activity has lost the listener, so it goes: the recreated screen
         * asks again and shows a new one, with its "try again", if that fails too.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (savedInstanceState != null) {
                setShowsDialog(false);
                dismissAllowingStateLoss();
            }
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle args = getArguments();
            String message = args != null ? args.getString(StateDialogFragment.messageTextArg) : null;
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(message);
            if (_onRetry != null) {
                builder.setPositiveButton(R.string.retry_text, _onRetry);
            }
            builder.setNegativeButton(R.string.cancel_text, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            return builder.create();
        }
    }
}
