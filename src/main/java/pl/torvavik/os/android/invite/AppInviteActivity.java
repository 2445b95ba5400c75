/*
 * Screen that connects a client for the invitation service on create and asks it for a pending
 * invitation without launching its deep link. A successful result hands the invitation intent to
 * AppInviteReferral.d, and any other result is only logged. The client is disconnected when the
 * screen is destroyed.
 */
package pl.torvavik.os.android.invite;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.appinvite.AppInvite;
import com.google.android.gms.appinvite.AppInviteInvitationResult;
import com.google.android.gms.appinvite.AppInviteReferral;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;

import pl.torvavik.base.android.activities.AppBaseActivity;
import pl.torvavik.base.android.activities.RegistrableActivity;
import android.support.annotation.NonNull;

/**
 * Aktywność Zaproszeń
 */

public class AppInviteActivity
        extends AppBaseActivity
        implements
        GoogleApiClient.OnConnectionFailedListener {
    /**
     * Klient
     */
    private GoogleApiClient apiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The client is built and connected here; the invitation call below is answered once it
        // has connected.
        apiClient = new GoogleApiClient.Builder(this)
                .addOnConnectionFailedListener(this)
                .addApi(AppInvite.API)
                .build();
        apiClient.connect();
        // Passing false means the service returns the invitation but does not open the deep link
        // on its own.
        boolean autoLaunchDeepLink = false;
        AppInvite.AppInviteApi
                .getInvitation(apiClient, this, autoLaunchDeepLink)
                .setResultCallback(new ResultCallback<AppInviteInvitationResult>() {
                    @Override
                    public void onResult(@NonNull AppInviteInvitationResult result) {
                        // When result.getStatus().e() is true the invitation intent is passed to
                        // AppInviteReferral.d; otherwise only a debug line is written.
                        if (result.getStatus().e()) {
                            Intent intent = result.getInvitationIntent();
                            AppInviteReferral.d(intent);
                        } else {
                            Log.d("INV", "getInvitation: no deep link found.");
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Pairs with the connect() in onCreate, so the client does not outlive the screen.
        apiClient.disconnect();
        super.onDestroy();
    }

    /**
     * Connection failures are received but not acted on; the invitation callback is then the only
     * result this screen sees.
     */
    @Override
    public void onConnectionFailed(@android.support.annotation.NonNull ConnectionResult connectionResult) {

    }

    @Override
    public <A> int requestToGetActivityRegisteredCode(A asker) {
        // Passes the activity's class, or null when getActivity() returns null, together with the
        // activity itself.
        return RegistrableActivity.requestToGetActivityRegisteredCode(getActivity() != null ? getActivity().getClass()
                : null, getActivity());
    }
}
