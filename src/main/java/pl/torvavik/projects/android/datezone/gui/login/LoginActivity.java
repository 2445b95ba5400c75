/*
 * Hosts the account-picker dialog shown before login. The activity opts out of session guarding.
 * On every guarded resume it builds the dialog if none exists, using the session manager and this
 * activity's registered code, and then shows it. On pause it dismisses the dialog and drops the
 * reference, so the next resume builds a fresh one. The back key sends the whole task to the
 * background instead of finishing the activity.
 */
package pl.torvavik.projects.android.datezone.gui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import pl.torvavik.os.client.SessionManager2;
import pl.torvavik.projects.android.datezone.activities.BaseDatezoneActivity;

/**
 * login activity
 */
public class LoginActivity extends BaseDatezoneActivity {

    private UserPickupDialog userPickupDialog;

    public LoginActivity() {
        super();
    }

    @Override
    protected boolean isSessionGuarded() {
        return false;
    }

    @Override
    protected void onGuardCreateSuccess(@Nullable Bundle pSavedInstanceState) {
        super.onGuardCreateSuccess(pSavedInstanceState);
        //----------------------------------------------------------
        setDefaultBg(false);
        //----------------------------------------------------------
    }

    private void createUserDialogList(Context pContext,
                                      SessionManager2 pSessionManager,
                                      int pActivityRegCode) {
        if (userPickupDialog == null) {
            userPickupDialog = new UserPickupDialog(pContext, pSessionManager, pActivityRegCode);
        }
    }

    private void showUserDialogList() {
        // Precondition: createUserDialogList must have run first, because the field is used here
        // without a null check. The screen event is sent only when the dialog was not already
        // visible, so a repeated call does not report the screen twice.
        if (!userPickupDialog.isShowing()) {
            userPickupDialog.show();
            getEventsInterface(this).sendScreen("LoginActivity");
        }
    }

    private boolean dismissUserDialogList() {
        try {
            if (userPickupDialog != null && userPickupDialog.isShowing()) {
                userPickupDialog.dismiss();
                return true;
            }
        } catch (IllegalArgumentException e) {

        } catch (Exception e) {

        } finally {
            // The field is cleared in finally whether or not dismiss threw, so the next resume
            // always creates a new dialog. The method returns true only when a visible dialog was
            // actually dismissed.
            userPickupDialog = null;
        }
        return false;
    }

    @Override
    protected void onGuardResumeSuccess() {
        super.onGuardResumeSuccess();
        //------------------------------------
        createUserDialogList(this, getSessionManager(), getActivityRegisteredCode());
        showUserDialogList();
    }

    @Override
    protected void onGuardPauseSuccess() {
        super.onGuardPauseSuccess();
        //-------------------------------------
        dismissUserDialogList();
    }

    @Override
    protected boolean onGuardBackPressedSuccess() {
        // Moving the task back keeps this activity alive rather than finishing it. Returning true
        // reports the press as handled.
        moveTaskToBack(true);
        return true;
    }

    @Override
    protected boolean onGuardBackPressedFailed() {
        return super.onGuardBackPressedFailed();
    }

    @Override
    protected void onGuardNewIntentSuccess(Intent pIntent) {
        super.onGuardNewIntentSuccess(pIntent);
    }

}
