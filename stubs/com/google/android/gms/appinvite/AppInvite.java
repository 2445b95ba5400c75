// Stand-in for com.google.android.gms.appinvite.AppInvite of Google Play services (App Invites, a
// discontinued service). The invitation is read from the intent that opened the activity: its data uri
// is the deep link; an intent without one has no invitation.
package com.google.android.gms.appinvite;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class AppInvite {

    public static final Api<Void> API = new Api<>("AppInvite.API");

    public static final AppInviteApi AppInviteApi = new AppInviteApi() {
        @Override
        public PendingResult<AppInviteInvitationResult> getInvitation(GoogleApiClient client, Activity activity, boolean launchDeepLink) {
            Intent intent = activity != null ? activity.getIntent() : null;
            boolean found = intent != null && intent.getData() != null;
            if (found && launchDeepLink) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, intent.getData()).setPackage(activity.getPackageName()));
            }
            return new PendingResult<AppInviteInvitationResult>(client,
                    new AppInviteInvitationResult(new Status(found ? Status.SUCCESS : Status.RESULT_INTERNAL_ERROR),
                            found ? intent : null));
        }
    };

    private AppInvite() {
    }
}
