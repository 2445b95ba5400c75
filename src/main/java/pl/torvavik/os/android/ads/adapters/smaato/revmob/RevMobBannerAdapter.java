/*
 * Bridges a Smaato mediation banner request to RevMob. loadBanner tags the RevMob client with an
 * SDK name and requires an Activity. It stores the server-supplied placement id statically on
 * RevMobWrapper, then asks the wrapper's singleton for a banner. The inner listener it passes
 * translates each RevMob event into the matching Smaato callback, so the Smaato listener is only
 * ever driven through that object.
 */
package pl.torvavik.os.android.ads.adapters.smaato.revmob;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;

import com.revmob.client.RevMobClient;
import com.smaato.soma.ErrorCode;
import com.smaato.soma.mediation.MediationEventBanner;

import java.util.Map;

public class RevMobBannerAdapter extends MediationEventBanner {

	final static String TAG = "RevMobAdapter";
	private final static String PLACEMENT_ID = "placementId";
    private final static String MEDIA_ID = "mediaId";
			
	public void loadBanner(@NonNull Context context,
                           @NonNull MediationEventBannerListener
                                   customEventBannerListener,
			Map<String, String> hashMapFromServerParameter) {
		
		// Runs before the context check, so the SDK name is set even when the request then fails.
		RevMobClient.setSDKName("smaato-android");

            // Any Context that is not an Activity, such as an application context, is answered
            // with ADAPTER_CONFIGURATION_ERROR and no request is made.
            if(context instanceof Activity) {
                Activity activity = (Activity) context;
                String id;
                if((id = hashMapFromServerParameter.containsKey(MEDIA_ID)?hashMapFromServerParameter.get(MEDIA_ID):null)!=null) {
                    // media id is read but not used
                }
                // A missing placementId key gives null, which is still passed on to the wrapper
                // unchanged.
                id=hashMapFromServerParameter.containsKey(PLACEMENT_ID)?hashMapFromServerParameter.get(PLACEMENT_ID):null;
                // Set statically before requestBanner, so the request that follows sees this id.
                RevMobWrapper.setBannerPlacementId(id);
                RevMobWrapper.getInstance().requestBanner(activity,new ExternalBannerListener(customEventBannerListener));
            } else {
                customEventBannerListener
                        .onBannerFailed(ErrorCode.ADAPTER_CONFIGURATION_ERROR);
                Log.e(TAG, "Context should be as instance of Activity");
            }
		}

	@Override
	public void onInvalidate() {
	}

    /**
     * Per-request bridge that keeps the Smaato listener so RevMob callbacks can be forwarded to
     * it.
     */
    private class ExternalBannerListener implements IExternalBannerListener{

        private MediationEventBannerListener customEventBannerListener;

        public ExternalBannerListener(MediationEventBannerListener _customEventBannerListener) {
            customEventBannerListener = _customEventBannerListener;
        }

        @Override
        public void clicked() {
            // A click is reported to Smaato twice, first as a click and then as leaving the
            // application.
            customEventBannerListener.onBannerClicked();
            customEventBannerListener.onLeaveApplication();
        }

        @Override
        public void closed() {
            // RevMob close and display map onto Smaato collapse and expand respectively.
            customEventBannerListener.onBannerCollapsed();
        }

        @Override
        public void displayed() {
            customEventBannerListener.onBannerExpanded();
        }

        @Override
        public void failedToLoad() {
            // Every banner load failure is reported as GENERAL_ERROR, with no detail from RevMob.
            customEventBannerListener.onBannerFailed(ErrorCode.GENERAL_ERROR);
        }

        @Override
        public void loaded(View v) {
            customEventBannerListener.onReceiveAd(v);
        }
    }
}
