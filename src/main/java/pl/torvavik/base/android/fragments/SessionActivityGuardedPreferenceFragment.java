/*
 * Applies the same lifecycle guard flow as SessionActivityGuardedFragment to a framework
 * PreferenceFragment, which cannot also extend SessionFragment. onCreate, onViewCreated, onResume
 * and onPause are final, run the SessionManager check after super, and call a Success or Failed
 * hook. Failed hooks log and success hooks do nothing. Exemptions from isGuarded and
 * isSessionGuarded are registered in onCreate before the first check. The class also provides
 * root-logger, ads and events access through factories, and implements the activity-guard calls by
 * delegating to the hosting activity.
 */
package pl.torvavik.base.android.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.support.annotation.Nullable;
import android.view.View;

import ch.qos.logback.classic.Logger;

import pl.torvavik.base.android.activities.RegistrableActivity;
import pl.torvavik.base.common.logging.core.RootLogger;
import pl.torvavik.base.common.utils.StackTraceInfo;
import pl.torvavik.os.android.ads.cepheus.anads.AdsInterfaces;
import pl.torvavik.os.android.ads.factories.AdFactories;
import pl.torvavik.os.android.ads.factories.EventsFactories;
import pl.torvavik.os.android.events.EventSender;
import pl.torvavik.projects.android.datezone.usermgm.SessionManager;

public class SessionActivityGuardedPreferenceFragment extends PreferenceFragment implements SessionManager.SessionGuard.IActivityGuarded {


    /**
     * Static, so every instance logs through the same root logger from RootLogger.
     */
    protected static Logger getLogger() {
        return RootLogger.get().getRootLogger();
    }

    /**
     * Delegates each call to AdFactories with the given context.
     */
    protected AdsInterfaces getAdsInterface(Context context) {
        return AdFactories.getAdsInterface(context);
    }

    /**
     * Delegates each call to EventsFactories with the given context.
     */
    protected EventSender getEventsInterface(Context context) {
        return EventsFactories.getEventsInterface(context);
    }

    /**
     * Returning false makes onCreate call SessionManager.setDontGuard before the check.
     */
    protected boolean isGuarded() {
        return true;
    }

    /**
     * Returning false makes onCreate call SessionManager.setDontGuardSession before the check.
     */
    protected boolean isSessionGuarded() {
        return true;
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!isGuarded()) {
            SessionManager.setDontGuard(this);
        }
        if (!isSessionGuarded()) {
            SessionManager.setDontGuardSession(this);
        }
        // A true result from the guard routes to the failed hook; otherwise the success hook runs.
        if (SessionManager.guardExceptSession(this)) {
            onGuardCreateFailed(savedInstanceState);
        } else {
            onGuardCreateSuccess(savedInstanceState);
        }
    }

    protected void onGuardCreateFailed(Bundle savedInstanceState) {
        getLogger().warn("GUARD CREATE FAILED {} ", StackTraceInfo.getCurrentClassName());
    }

    protected void onGuardCreateSuccess(@Nullable Bundle savedInstanceState) {

    }


    @Override
    public final void onResume() {
        super.onResume();
        if (SessionManager.guardExceptSession(this)) {
            onGuardResumeFailed();
        } else {
            onGuardResumeSuccess();
        }
    }

    protected void onGuardResumeFailed() {
        getLogger().warn("GUARD RESUME FAILED {} ",
                StackTraceInfo.getCurrentClassName());
    }

    protected void onGuardResumeSuccess() {

    }

    @Override
    public final void onPause() {
        super.onPause();
        if (SessionManager.guardExceptSession(this)) {
            onGuardPauseFailed();
        } else {
            onGuardPauseSuccess();
        }
    }

    protected void onGuardPauseSuccess() {

    }

    protected void onGuardPauseFailed() {
        getLogger().warn("GUARD PAUSE FAILED {} ",
                StackTraceInfo.getCurrentClassName());
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The framework view setup in super always runs first; the guard only decides which hook
        // follows.
        if (SessionManager.guardExceptSession(this)) {
            onGuardViewCreatedFailed(view, savedInstanceState);
            getLogger().warn("GUARD ON VIEW CREATED FAILED {} ",
                    StackTraceInfo.getCurrentClassName());
        } else {
            onGuardViewCreatedSuccess(view, savedInstanceState);
        }
    }

    /**
     * Private, so subclasses cannot change what a failed view-creation check logs.
     */
    private void onGuardViewCreatedFailed(View view, Bundle savedInstanceState) {
        getLogger().warn("GUARD PAUSE FAILED {} ",
                StackTraceInfo.getCurrentClassName());
    }

    protected void onGuardViewCreatedSuccess(View view, Bundle savedInstanceState) {

    }

    @Override
    public Context asContext() {
        return getActivity();
    }

    @Override
    public <A> int requestToGetActivityRegisteredCode(A asker) {
        return RegistrableActivity.requestToGetActivityRegisteredCode(getActivity() != null ? getActivity().getClass() : null, getActivity());
    }

    @Override
    public void finish() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }
}
