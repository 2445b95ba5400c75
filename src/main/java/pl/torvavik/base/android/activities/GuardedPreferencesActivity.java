/*
 * Runs the create, resume and pause of a settings screen through
 * SessionManager.guardExceptSession, which returns true when the guard fails. Only a passing
 * create reports the screen, under getTrackingScreenName, to the event sender. Any failure is only
 * logged as a warning on the root logger.
 */
package pl.torvavik.base.android.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;

import pl.torvavik.base.android.activities.preferences.SessionPreferenceActivity;
import ch.qos.logback.classic.Logger;
import pl.torvavik.base.common.logging.core.RootLogger;
import pl.torvavik.base.common.utils.StackTraceInfo;
import pl.torvavik.os.android.events.EventSender;
import pl.torvavik.projects.android.datezone.usermgm.SessionManager;

/**
 * Settings screen whose create, resume and pause pass the session guard (see GuardedActivity);
 * a screen that passed the guard on create is reported to tracking under its screen name.
 */
public abstract class GuardedPreferencesActivity extends SessionPreferenceActivity {

    /**
     * Static, so every subclass logs to the one root logger.
     */
    protected static Logger getLogger() {
        return RootLogger.get().getRootLogger();
    }

    /**
     * @return name the screen is reported under
     */
    protected abstract String getTrackingScreenName();

    @Override
    public Context asContext() {
        return this;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The framework create has already run when the guard is checked, so a failed screen is
        // still created.
        if (SessionManager.guardExceptSession(this)) {
            onGuardCreateFailed(savedInstanceState);
        } else {
            onGuardCreateSuccess(savedInstanceState);
        }
    }

    protected void onGuardCreateSuccess(@Nullable Bundle savedInstanceState) {
        EventSender eventSender = getEventsInterface(this);
        // Without an event sender the screen is simply not reported.
        if (eventSender != null) {
            eventSender.sendScreen(getTrackingScreenName());
        }
    }

    protected void onGuardCreateFailed(Bundle savedInstanceState) {
        getLogger().warn("GUARD CREATE FAILED {} ", StackTraceInfo.getCurrentClassName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resume and pause have no Success or Failed hooks, so a subclass that must react to a
        // failure overrides these methods.
        if (SessionManager.guardExceptSession(this)) {
            getLogger().warn("GUARD RESUME FAILED {} ", StackTraceInfo.getCurrentClassName());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (SessionManager.guardExceptSession(this)) {
            getLogger().warn("GUARD PAUSE FAILED {} ", StackTraceInfo.getCurrentClassName());
        }
    }
}
