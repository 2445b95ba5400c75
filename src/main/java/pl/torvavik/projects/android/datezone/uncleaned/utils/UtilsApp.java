package pl.torvavik.projects.android.datezone.uncleaned.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import pl.torvavik.os.android.activities.UtilsActivities;

/**
 * App-wide helpers: soft keyboard, connectivity and developer-option checks.
 */
public final class UtilsApp {

    /**
     * The platform's line separator.
     */
    public static final String LINE_SEPARATOR = System.getProperty("line.separator", "\n");

    private UtilsApp() {
    }

    /**
     * Hides the soft keyboard of the activity behind the context, if any.
     */
    public static void hideSoftInput(Context context) {
        Activity activity = context != null ? UtilsActivities.getActivityOnContext(context) : null;
        if (activity != null) {
            hideSoftKeyboard(activity);
        }
    }

    /**
     * Hides the soft keyboard shown for the activity's focused view (or its window).
     */
    public static void hideSoftKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View focused = activity.getCurrentFocus();
        if (focused == null && activity.getWindow() != null) {
            focused = activity.getWindow().getDecorView();
        }
        hideSoftKeyboard(focused);
    }

    /**
     * Hides the soft keyboard shown for the view's window.
     */
    public static void hideSoftKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Lets the activity's window resize for the soft keyboard and keeps it hidden on start.
     */
    public static void adjustSoftInput(Activity activity) {
        if (activity != null && activity.getWindow() != null) {
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                    | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
    }

    /**
     * True when the device has a connected network.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm = context != null
                ? (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE) : null;
        NetworkInfo networkInfo = cm != null ? cm.getActiveNetworkInfo() : null;
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * True when the developer option "Don't keep activities" is on.
     */
    public static boolean isAlwaysFinishActivitiesOptionEnabled(Context context) {
        return context != null && Settings.Global.getInt(context.getContentResolver(),
                Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0) != 0;
    }
}
