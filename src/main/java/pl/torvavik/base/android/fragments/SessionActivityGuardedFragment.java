/*
 * Session fragment that runs a SessionManager guard check in onCreate, onViewCreated, onResume and
 * onPause, then calls a matching Success or Failed hook. Those lifecycle methods are final, so
 * subclasses change behaviour only through the hooks. Failed hooks log a warning by default, and
 * success hooks do nothing. Overriding isGuarded or isSessionGuarded to return false registers the
 * instance as exempt with SessionManager in onCreate, before the first check runs.
 */
package pl.torvavik.base.android.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import pl.torvavik.base.common.utils.StackTraceInfo;
import pl.torvavik.os.settings.AppConfig;
import pl.torvavik.projects.android.datezone.usermgm.SessionManager;

public abstract class SessionActivityGuardedFragment<P extends SessionActivityGuardedFragment<P>> extends SessionFragment<P>
		implements SessionManager.SessionGuard.IActivityGuarded,
		SessionManager.SessionGuard.IExtendedSettingsGuarded {
	
	/**
	 * Returning false makes onCreate call SessionManager.setDontGuard for this instance.
	 */
	protected boolean isGuarded() {
		return true;
	}
	
	/**
	 * Returning false makes onCreate call SessionManager.setDontGuardSession for this instance.
	 */
	protected boolean isSessionGuarded() {
		return true;
	}
	
	/**
	 * Widens the inherited protected getter to public without changing its behaviour, including
	 * the IllegalStateException.
	 */
	@Override
	public @NonNull
	AppConfig getSettings() throws IllegalStateException {
		return super.getSettings();
	}
	
	@Override
	public final void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Exemptions are registered before guardExceptSession so that this same check already
		// takes them into account.
		if (!isGuarded()) {
			SessionManager.setDontGuard(this);
		}
		if (!isSessionGuarded()) {
			SessionManager.setDontGuardSession(this);
		}
		
		// A true result means the guard failed, and only the failed hook runs.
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
		}
		else {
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
		super.onViewCreated(view,savedInstanceState);
		// On failure this logs twice, once in the private hook and once here; subclasses cannot
		// replace that hook.
		if (SessionManager.guardExceptSession(this)) {
			onGuardViewCreatedFailed(view, savedInstanceState);
			getLogger().warn("GUARD ON VIEW CREATED FAILED {} ",
					StackTraceInfo.getCurrentClassName());
		} else {
			onGuardViewCreatedSuccess(view, savedInstanceState);
		}
	}

	private void onGuardViewCreatedFailed(View view, Bundle savedInstanceState) {
		getLogger().warn("GUARD PAUSE FAILED {} ",
				StackTraceInfo.getCurrentClassName());
	}

	protected void onGuardViewCreatedSuccess(View view, Bundle savedInstanceState) {

	}
}
