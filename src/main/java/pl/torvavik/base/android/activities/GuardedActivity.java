package pl.torvavik.base.android.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MenuItem;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import pl.torvavik.base.android.applications.specialized.BaseInstrumentedApp;
import pl.torvavik.base.android.widgets.Toolbar;
import pl.torvavik.base.android.widgets.toolbar.ToolbarActionBar;
import pl.torvavik.base.common.utils.StackTraceInfo;
import pl.torvavik.os.android.ads.cepheus.anads.AdsInterfaces;
import pl.torvavik.os.android.ads.factories.AdFactories;
import pl.torvavik.os.android.ads.factories.EventsFactories;
import pl.torvavik.os.android.events.EventSender;
import pl.torvavik.os.client.SessionManager2;
import pl.torvavik.os.messages.MessageManager;
import pl.torvavik.projects.android.datezone.usermgm.SessionManager;

/**
 * Activity whose lifecycle steps pass the session guard: each step runs the framework call, then
 * {@link SessionManager#guardExceptSession} decides between the Success and the Failed hook.
 * A failed guard has already finished the activity (and may restart the app), so the Failed hooks
 * only log. Screens opt out with {@link #isGuarded()} / {@link #isSessionGuarded()}.
 */
public abstract class GuardedActivity extends ServiceInformActivity
        implements SessionManager.SessionGuard.IActivityGuarded, IOnRequestPermissions {

    private static final int PERMISSIONS_REQUEST_CODE = 7001;

    private SessionManager2 _sessionManager;

    private boolean _headsAsUp;

    private PermissionResultCallback _permissionCallback;

    /**
     * Return false to opt out of the guard; read only on create, before the first check.
     */
    protected boolean isGuarded() {
        return true;
    }

    protected boolean isSessionGuarded() {
        return true;
    }

    /**
     * The cached manager is fetched again when missing or no longer initialized.
     *
     * @throws IllegalStateException when the session manager is not initialized
     */
    public SessionManager2 getSessionManager() throws IllegalStateException {
        if (_sessionManager == null || !_sessionManager.isInitialized()) {
            _sessionManager = SessionManager.getInstance();
        }
        return _sessionManager;
    }

    protected EventSender getEventsInterface(Context context) {
        return EventsFactories.getEventsInterface(context);
    }

    protected AdsInterfaces getAdsInterface(Context context) {
        return AdFactories.getAdsInterface(context);
    }

    //region guarded lifecycle

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // opt-outs are registered before the first check, so it already honours them
        if (!isGuarded()) {
            SessionManager.setDontGuard(this);
        }
        if (!isSessionGuarded()) {
            SessionManager.setDontGuardSession(this);
        }
        if (SessionManager.guardExceptSession(this)) {
            onGuardCreateFailed(savedInstanceState);
        } else {
            onGuardCreateSuccess(savedInstanceState);
        }
    }

    protected void onGuardCreateSuccess(@Nullable Bundle savedInstanceState) {
        getLogger().debug("GUARD CREATE SUCCESS {}", StackTraceInfo.getCurrentClassName());
    }

    protected void onGuardCreateFailed(Bundle savedInstanceState) {
        getLogger().warn("GUARD CREATE FAILED {} ", StackTraceInfo.getCurrentClassName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (SessionManager.guardExceptSession(this)) {
            onGuardResumeFailed();
        } else {
            onGuardResumeSuccess();
        }
    }

    protected void onGuardResumeSuccess() {
        getLogger().debug("GUARD RESUME SUCCESS {}", StackTraceInfo.getCurrentClassName());
    }

    protected void onGuardResumeFailed() {
        getLogger().warn("GUARD RESUME FAILED {} ", StackTraceInfo.getCurrentClassName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (SessionManager.guardExceptSession(this)) {
            onGuardPauseFailed();
        } else {
            onGuardPauseSuccess();
        }
    }

    protected void onGuardPauseSuccess() {
        getLogger().debug("GUARD PAUSE SUCCESS {}", StackTraceInfo.getCurrentClassName());
    }

    protected void onGuardPauseFailed() {
        getLogger().warn("GUARD PAUSE FAILED {} ", StackTraceInfo.getCurrentClassName());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (SessionManager.guardExceptSession(this)) {
            onGuardNewIntentFailed(intent);
        } else {
            onGuardNewIntentSuccess(intent);
        }
    }

    protected void onGuardNewIntentSuccess(Intent intent) {
        getLogger().debug("GUARD NEW INTENT SUCCESS {}", StackTraceInfo.getCurrentClassName());
    }

    protected void onGuardNewIntentFailed(Intent intent) {
        getLogger().warn("GUARD NEW INTENT FAILED {} ", StackTraceInfo.getCurrentClassName());
    }

    /**
     * The hook of the guard outcome decides: true means it handled the back press, false lets
     * the framework's back press run.
     */
    @Override
    public void onBackPressed() {
        boolean handled;
        if (SessionManager.guardExceptSession(this)) {
            handled = onGuardBackPressedFailed();
        } else {
            handled = onGuardBackPressedSuccess();
        }
        if (!handled) {
            super.onBackPressed();
        }
    }

    protected boolean onGuardBackPressedSuccess() {
        return false;
    }

    protected boolean onGuardBackPressedFailed() {
        return false;
    }

    //endregion

    //region action bar

    /**
     * Shows the up arrow at the left of the action bar; pressing it acts as back.
     */
    public void setHeadsAsUpLeft(boolean headsAsUp) {
        _headsAsUp = headsAsUp;
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(headsAsUp);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (_headsAsUp && item != null && item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Nullable
    private Toolbar getActionToolbar() {
        ActionBar actionBar = getActionBar();
        return actionBar instanceof ToolbarActionBar ? ((ToolbarActionBar) actionBar).getToolBarWrapper() : null;
    }

    /**
     * Icon of the overflow menu button of the toolbar.
     */
    public void setOverflowIcon(int iconResId) {
        Toolbar toolbar = getActionToolbar();
        if (toolbar != null) {
            toolbar.setOverflowIcon(getResources().getDrawable(iconResId));
        }
    }

    /**
     * Background of the toolbar's menu area (action items and overflow button).
     */
    public void setOverflowBackground(Drawable background) {
        Toolbar toolbar = getActionToolbar();
        if (toolbar != null) {
            // the menu view of the toolbar holds the action items and the overflow button
            for (int i = 0; i < toolbar.getChildCount(); i++) {
                View child = toolbar.getChildAt(i);
                if (child instanceof android.support.v7.widget.ActionMenuView) {
                    child.setBackground(background);
                }
            }
        }
    }

    //endregion

    /**
     * Label, icon and color of the app's task in the recents screen (API 21+).
     */
    public void createAndSetTaskDescription(String label, Bitmap icon, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setTaskDescription(new ActivityManager.TaskDescription(label, icon, color));
        }
    }

    /**
     * @return the activity on top of the front task, null when it can't be read
     */
    @Nullable
    @SuppressWarnings("deprecation")
    public static ComponentName getTopTaskComponentName(Activity activity) {
        ActivityManager activityManager = activity != null
                ? (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE) : null;
        if (activityManager != null) {
            List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
            if (tasks != null && !tasks.isEmpty()) {
                return tasks.get(0).topActivity;
            }
        }
        return null;
    }

    /**
     * @return true when the front task shows another app's activity, so pausing sends this app to
     * the background
     */
    public static boolean isApplicationBroughtToBackgroundC(Activity activity) {
        ComponentName topActivity = getTopTaskComponentName(activity);
        return topActivity != null && !topActivity.getPackageName().equals(activity.getPackageName());
    }

    public void checkDebugSession() {
        BaseInstrumentedApp.checkDebugSession(this);
    }

    /**
     * @return true when the app runs under its own instrumentation
     */
    public boolean isFromInstrumentation() {
        BaseInstrumentedApp app = BaseInstrumentedApp.getAs(this);
        return app != null && app.isFromInstrumentation();
    }

    //region permissions

    @Override
    public void requestPermissionWithCallback(PermissionResultCallback callback, String[] permissions) {
        setOnPermissionCallback(callback);
        requestPermissions(permissions, PERMISSIONS_REQUEST_CODE);
    }

    @Override
    public void setOnPermissionCallback(PermissionResultCallback callback) {
        _permissionCallback = callback;
    }

    /**
     * The callback gets the asked permissions and the ones denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionResultCallback callback = _permissionCallback;
        if (callback != null) {
            List<String> denied = new ArrayList<>();
            for (int i = 0; i < permissions.length; i++) {
                if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    denied.add(permissions[i]);
                }
            }
            callback.onRequestPermissionsResult(permissions, denied.toArray(new String[denied.size()]));
        }
    }

    //endregion

    /**
     * The inform handler showed the message for this activity; it is only logged here.
     */
    @Override
    public void onErrorFromHandler(MessageManager.DefaultMessage msg) {
        getLogger().debug("Inform handler showed in {}: {}", StackTraceInfo.getCurrentClassName(),
                msg != null ? msg.getMessageText() : null);
    }
}
