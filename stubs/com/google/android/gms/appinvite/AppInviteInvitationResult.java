// Stand-in for com.google.android.gms.appinvite.AppInviteInvitationResult of Google Play services.
package com.google.android.gms.appinvite;

import android.content.Intent;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

/**
 * An interface in Google Play services, a class here.
 */
public class AppInviteInvitationResult implements Result {

    private final Status _status;
    private final Intent _invitationIntent;

    AppInviteInvitationResult(Status status, Intent invitationIntent) {
        _status = status;
        _invitationIntent = invitationIntent;
    }

    @Override
    public Status getStatus() {
        return _status;
    }

    public Intent getInvitationIntent() {
        return _invitationIntent;
    }
}
