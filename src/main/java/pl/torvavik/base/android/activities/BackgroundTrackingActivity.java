/*
 * Reports user session transitions for an activity to a session manager, using a background flag
 * to tell a return from background apart from a fresh entry. When a guarded pause succeeds, the
 * brought-to-background check decides the path. If it is true, a paused notice is sent and the
 * flag is set; otherwise a leave notice is sent. The next onStart reads the flag: if it is set,
 * the flag is cleared and a resumed notice is sent, and if not, an enter notice is sent. Back
 * press handling depends on a separate flag that defaults to allowing the normal behaviour.
 */
package pl.torvavik.base.android.activities;

import android.content.ComponentName;

import pl.torvavik.base.common.utils.StackTraceInfo;

public abstract class BackgroundTrackingActivity extends GuardedActivity {

    /**
     * Set only when a pause was judged to be a move to background, and cleared on the next
     * onStart; it is a plain instance field, so a recreated activity starts with it false.
     */
    private boolean _wasInBackground;
    private boolean wasInBackGround() {
        return _wasInBackground;
    }

    public void setWasInBackground(boolean _wasInBackground) {
        this._wasInBackground = _wasInBackground;
    }

    /**
     * Identifies the activity by its package and runtime class name, so a subclass reports its own
     * class rather than this base class.
     */
    protected ComponentName getAsComponentName(){
        return new ComponentName(getPackageName(),getClass().getName());
    }
    /**
     *
     * @see android.app.Activity#onStart()
     */
    @Override
    protected void onStart() {
        super.onStart();
        getLogger().debug("onStart() checking if brought to background flag was set in {}",
                StackTraceInfo.getCurrentClassName());
        if (wasInBackGround()) {
            getLogger().info("onStart() we are back on previous brought to background as flag was set so unsetting it now in {}",
                    StackTraceInfo.getCurrentClassName());
            // The flag is cleared before notifying, so one background trip yields one resumed
            // notice even when that notice fails.
            setWasInBackground(false);
            getLogger().debug("onStart()  as back from brought to background will call onUserResumed(ComponentName) in {}",
                    StackTraceInfo.getCurrentClassName());
            onUserResumed(getAsComponentName());
        } else {
            getLogger().debug("onStart() we are not back on previous brought to background as flag was not set in {}",
                    StackTraceInfo.getCurrentClassName());
            getLogger().debug("onStart() wa ae not brought back so will call onUserEnter(ComponentName) in {}",
                    StackTraceInfo.getCurrentClassName());
            onUserEnter(getAsComponentName());
        }
    }

    /**
     * Exceptions from the session manager are caught and only their message is logged, so a
     * failing notice never breaks the lifecycle callback; the other three notice helpers do the
     * same.
     */
    private void onUserResumed(ComponentName fromComponentName) {
        try {
            getSessionManager().notifyUserResumed(fromComponentName);
        } catch (Exception e) {
            getLogger().error(e.getMessage());
        }
    }
    private void onUserEnter(ComponentName fromComponentName) {
        try {
            getSessionManager().notifyUserEnter(fromComponentName);
        } catch (Exception e) {
            getLogger().error(e.getMessage());
        }
    }

    @Override
    protected void onGuardResumeSuccess() {
        super.onGuardResumeSuccess();
    }

    @Override
    protected void onGuardPauseSuccess() {
        super.onGuardPauseSuccess();
        getLogger().debug("onGuardPauseSuccess() checking brought to background state by given criteria in {}",
                StackTraceInfo.getCurrentClassName());
        // The top task component is read before the check and passed along as the second component
        // of whichever notice follows.
        ComponentName topTaskComponentName = getTopTaskComponentName(this);
        if (isApplicationBroughtToBackgroundC(this)) {
            getLogger().info("onGuardPauseSuccess() detected app was brought to background by given criteria in {}",
                    StackTraceInfo.getCurrentClassName());
            getLogger().debug("onGuardPauseSuccess() brought to background will call onUserPaused(Component,Component) from {}",
                    StackTraceInfo.getCurrentClassName()
            );
            onUserPaused(getAsComponentName(), topTaskComponentName);
            // flag as we are brought to background
            getLogger().info("onGuardPauseSuccess() setting brought to front flag in {}",
                    StackTraceInfo.getCurrentClassName());
            // The flag is set after the paused notice, so the next onStart takes the resumed path
            // instead of the enter path.
            setWasInBackground(true);
        } else {
            getLogger().debug("onGuardPauseSuccess() not detected that app was brought to background by given criteria in {}",
                    StackTraceInfo.getCurrentClassName()
            );
            getLogger().debug("onGuardPauseSuccess() was not brought to background so calling onUserLeave(ComponentName,ComponentName)in {}",
                    StackTraceInfo.getCurrentClassName()
            );
            onUserLeave(getAsComponentName(), topTaskComponentName);
        }
    }

    protected void onUserPaused(ComponentName componentName, ComponentName byComponent) {
        try {
            getSessionManager().notifyUserPaused(componentName, byComponent);
        } catch (Exception e) {
            getLogger().error(e.getMessage());
        }
    }

    private void onUserLeave(ComponentName fromComponentName, ComponentName toComponentName) {
        try {
            getSessionManager().notifyUserLeave(fromComponentName, toComponentName);
        } catch (Exception e) {
            getLogger().error(e.getMessage());
        }
    }


    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

    /**
     * flag checked on guarded back press
     */
    private boolean _superOnBackPressAllowed = true;

    public boolean isSuperOnBackPressAllowed() {
        return _superOnBackPressAllowed;
    }

    protected void setSuperOnBackPressAllowed(boolean value) {
        _superOnBackPressAllowed = value;

    }

    /**
     * Returns true only after setSuperOnBackPressAllowed(false); with the default value of true it
     * returns false, and the failed-guard variant below behaves identically.
     */
    @Override
    protected boolean onGuardBackPressedSuccess() {
        // stop calling if not allowed override
        return !isSuperOnBackPressAllowed();
    }

    @Override
    protected boolean onGuardBackPressedFailed() {
        // stop calling if not allowed override
        return !isSuperOnBackPressAllowed();
    }
}
