/*
 * Opens a user's profile by name like its parent listener, but first asks the ad interface to load
 * and show an interstitial ad for the given unit id.
 */
package pl.torvavik.projects.android.datezone.uncleaned.listeners;

import android.content.Context;
import android.view.View;

import pl.torvavik.base.android.activities.IActivity;
import pl.torvavik.os.android.activities.UtilsActivities;
import pl.torvavik.os.android.ads.cepheus.anads.AdsInterfaces;
import pl.torvavik.os.client.SessionManager2;

public class OpenUserProfileByNameWithAd extends OpenUserProfileByName {

    private final AdsInterfaces _anAdsCommon;
    private final String _moPubAdUnitName;
    private final SessionManager2 _sessionManager;

    public OpenUserProfileByNameWithAd(Context context, String name, SessionManager2 sessionManager,AdsInterfaces anAds,String moPubAdUnitId) {
        super(context, name);
        _anAdsCommon = anAds;
        _moPubAdUnitName = moPubAdUnitId;
        _sessionManager = sessionManager;
    }

    @Override
    public void onClick(View v) {
        // Without an ad interface the click falls straight through to the parent; with one, the ad
        // request is made first and the profile opens right after in the same click.
        if(_anAdsCommon != null){
            // load and show interstitial ads
            IActivity activity = UtilsActivities.unwrapAs(getContext(),IActivity.class);
            _anAdsCommon.loadAndShowInterstitialAds(activity,_moPubAdUnitName);
        }
        super.onClick(v);
    }
}
