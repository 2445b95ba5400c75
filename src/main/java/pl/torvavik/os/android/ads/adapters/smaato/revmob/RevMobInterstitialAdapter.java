/*
 * Bridges a Smaato mediation interstitial to RevMob in two steps: loadInterstitial requests the
 * ad, and showInterstitial displays it later. The load step tags the RevMob client, requires an
 * Activity, stores the server-supplied placement id statically on RevMobWrapper and requests an
 * interstitial from the wrapper's singleton. The inner listener turns RevMob events into Smaato
 * interstitial callbacks, including the load notice that lets Smaato call showInterstitial.
 */
package pl.torvavik.os.android.ads.adapters.smaato.revmob;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.revmob.client.RevMobClient;
import com.smaato.soma.ErrorCode;
import com.smaato.soma.mediation.MediationEventInterstitial;

import java.util.Map;

public class RevMobInterstitialAdapter extends MediationEventInterstitial {

	final static String TAG = "RevMobAdapter";
	private final static String PLACEMENT_ID = "placementId";
	private final static String MEDIA_ID = "mediaId";

	public void loadInterstitial(Context context,
                                 MediationEventInterstitialListener customEventInterstitialListener, Map<String, String> hashMapFromServerParameter) {
        // Runs before the context check, so the SDK name is set even when the request is rejected.
        RevMobClient.setSDKName("smaato-android");
        // A non-Activity context is logged and answered with ADAPTER_CONFIGURATION_ERROR, and
        // nothing is requested.
        if(context instanceof Activity) {
            Activity activity = (Activity) context;
            String id;
            if((id = hashMapFromServerParameter.containsKey(MEDIA_ID)?hashMapFromServerParameter.get(MEDIA_ID):null)!=null){
                // media id is read but not used
            }
            // A missing placementId key gives null, which is still handed to the wrapper.
            id=hashMapFromServerParameter.containsKey(PLACEMENT_ID)?hashMapFromServerParameter.get(PLACEMENT_ID):null;
            RevMobWrapper.setInterstitialPlacementId(id);
            RevMobWrapper.getInstance().requestInterstitial(activity,new ExternalInterstitialListener(customEventInterstitialListener));
        } else {
            Log.e(TAG, "Context should be as instance of Activity");
            customEventInterstitialListener.onInterstitialFailed(ErrorCode.ADAPTER_CONFIGURATION_ERROR);
        }
	}

	@Override
	public void showInterstitial() {
		// Delegates to the same RevMobWrapper singleton that loadInterstitial used to request the
		// ad.
		RevMobWrapper.getInstance().showInterstitial();
	}

	@Override
	public void onInvalidate() {
	}

    private class ExternalInterstitialListener implements
            IExternalInterstitialListener {

        private MediationEventInterstitialListener mediationEventInterstitialListener;

        public ExternalInterstitialListener(
                MediationEventInterstitialListener customEventInterstitialListener) {
            mediationEventInterstitialListener = customEventInterstitialListener;
        }

        @Override
        public void clicked() {
                // A click is reported as a click and then as leaving the application, in that
                // order.
                mediationEventInterstitialListener.onInterstitialClicked();
                mediationEventInterstitialListener.onLeaveApplication();
        }

        @Override
        public void closed() {
            mediationEventInterstitialListener.onInterstitialDismissed();
        }

        @Override
        public void displayed() {
            mediationEventInterstitialListener.onInterstitialShown();
        }

        @Override
        public void failedToLoad() {
            // Load failures here are reported as ADAPTER_CONFIGURATION_ERROR, whereas the banner
            // adapter uses GENERAL_ERROR.
            mediationEventInterstitialListener.onInterstitialFailed(ErrorCode.ADAPTER_CONFIGURATION_ERROR);
        }

        @Override
        public void loaded() {
            mediationEventInterstitialListener
                    .onInterstitialLoaded();
        }
    }
}
