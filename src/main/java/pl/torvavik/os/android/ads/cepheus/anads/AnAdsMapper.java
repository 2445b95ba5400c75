/*
 * Builds every lookup table the delegate layers hold, using values from abstract getters that a
 * concrete subclass implements, and installs them in initialize. Each build method creates a new
 * Modules, calls put once per key with the matching getter's result, and returns it. Nothing is
 * cached, so every call runs all of its getters again. initialize first lets the base class fill
 * the shared table and set the initialized flag, then builds and stores the ad tables, and finally
 * passes this instance to AnAds.setDelegate. Callers later read values by key string, not by
 * getter name.
 */
package pl.torvavik.os.android.ads.cepheus.anads;

import android.content.Context;

import ch.qos.logback.classic.Logger;

import pl.torvavik.base.common.logging.core.RootLogger;
import pl.torvavik.base.common.utils.StackTraceInfo;

/**
 * Delegat przechowujący hasła do reklam.
 */


public abstract class AnAdsMapper extends AnAdsDelegate {

    static protected final String FACEBOOK_APP_ID_RES_NAME = "facebook_app_id";
    static protected final String GOOGLE_APP_ID_RES_NAME = "google_app_id";

    /**
     * Looked up through RootLogger.get() on each call instead of being stored in a field. Being
     * static, it can be called without an instance.
     */
    protected static Logger getRootLogger() {
        return RootLogger.get().getRootLogger();
    }

    /**
     * Collects application ids and keys into the table that initialize stores with setAdsModule
     * and getAdsModule reads. The literal strings here are the lookup contract, so a caller must
     * pass exactly the key used below.
     */
    public Modules getAdsModules() {
        Modules module = new Modules();
        module.put("aol_site_id", getAolSiteId());
        module.put("chartboost_app_id", getChartboostAppId());
        module.put("chartboost_app_sig", getChartboostAppSig());
        module.put("flurry_key", getFlurryKey());
        module.put("inmobi_account_id", getInMobiAccountId());
        module.put("mobfox_app_hash", getMobFoxHash());
        module.put("mobfox_app_id", getMobFoxId());
        module.put("revmob_app_id", getRevMobAppId());
        module.put("smaato_publisher_id", getSmaatoPublisherId());
        module.put("start_app_id", getStartAppId());
        module.put("tapjoy_key", getTapJoyKey());
        module.put("vungle_app_id", getVungleAppId());
        module.put("unity_app_id", getUnityAppId());
        module.put("adcolony_app_id", getAdColonyAppId());
        module.put("heyzapp_pub_id", getHeyZapPublisherId());
        module.put("leadbolt_api_key", getLeadboltApiKey());
        module.put("applovin_sdk_key", getAppLovinSdkKey());
        module.put("admob_app_id", getAdMobAppId());
        module.put("personaly_hash", getPersonalyHash());
        module.put("adtapsy_app_id", getAdTapsyAppId());
        module.put("appodeal_app_key", getAppodealAppKey());
        module.put("fyber_app_id", getFyberAppId());
        module.put("fyber_app_token", getFyberAppToken());
        module.put("nativex_app_id", getNativeXAppId());
        module.put("airpush_app_id", getAirPushAppId());
        module.put("airpush_api_key", getAirPushApiKey());
        module.put("mdotm_api_key", getMdotMApiKey());
        return module;
    }

    /**
     * Builds the test table that initialize stores with setTestAdModule and getTestUnits reads.
     * Lookups match each literal exactly, including every letter and any space inside the quotes.
     */
    public Modules buildNewTestModules() {
        Modules module = new Modules();
        module.put("fb_app_id", getFbAppId());
        module.put("InMobiBannerPlacementId", getInMobiBannerPlacementId());
        module.put("InMobiInterstitialPlacementId", getInMobiInterstitialPlacementId());
        module.put("InMobiVideoPlacementId", getInMobiVideoPlacementId());
        module.put("InMobiRewardedVideoPlacementId", getInMobiRewardedVideoPlacementId());
        module.put("FlurryBannerUnitId", getFlurryBannerUnitId());
        module.put("FlurryInterstitialUnitId", getFlurryInterstitialUnitId());
        module.put("FlurryVideoUnitId", getFlurryVideoUnitId());
        module.put("FlurryRewardedVideoUnitId", getFlurryRewardedVideoUnitId());
        module.put("SmaatoBannerTopUnitId", getSmaatoBannerTopUnitId());
        module.put("SmaatoBannerBottomUnitId", getSmaatoBannerBottomUnitId());
        module.put("SmaatoInterstitialUnitId", getSmaatoInterstitialUnitId());
        module.put("SmaatoRewardedUnitId", getSmaatoRewardedUnitId());
        module.put("AerServBannerPlcId", getAerServBannerPlcId());
        module.put("AerServInterstitialPlcId ", getAerServInterstitialPlcId());
        module.put("FacebookBannerUnitId", getFacebookBannerUnitId());
        module.put("FacebookInterstitialUnitId", getFacebookInterstitialUnitId());
        module.put("AolBannerUnitId", getAolBannerUnitId());
        module.put("AolInterstitialUnitId", getAolInterstitialUnitId());
        module.put("AolVideoUnitId", getAolVideoUnitId());
        module.put("MmBannerUnitId", getMmBannerUnitId());
        module.put("MmInterstitialUnitId", getMmInterstitialUnitId());

        // These keys follow the getter names, but several later in this method do not. Find a key
        // by its string here rather than deriving it from a getter's name.
        module.put("AdMobBannerUnitId", getAdMobBannerUnitId());
        module.put("AdMobBannerUnitId2", getAdMobBannerUnitId2());
        module.put("AdMobInterstitialUnitId", getAdMobInterstitialUnitId());
        module.put("AdMobVideoUnitId", getAdMobVideoUnitId());
        module.put("AdMobRewardedVideoUnitId", getAdMobRewardedVideoUnitId());
        module.put("AdCashBannerUnitId", getAdCashBannerUnitId());
        module.put("AdCashInterstitialUnitId", getAdCashInterstitialUnitId());
        module.put("AdCashVideoUnitId ", getAdCashVideoUnitId());
        module.put("AdCashRewardedVideoUnitId", getAdCashRewardedVideoUnitId());
        module.put("AdCashWallUnitId", getAdCashWallUnitId());
        module.put("AdCashCarouselUnitId", getAdCashCarouselUnitId());
        module.put("ChartBoostInterstitialUnitId", getChartBoostInterstitialUnitId());
        module.put("ChartBoostVideoUnitId", getChartBoostVideoUnitId());
        module.put("ChartBoostRewardedUnitId", getChartBoostRewardedUnitId());
        module.put("UnityRewardedVideoTestUnitId", getUnityRewardedVideoTestUnitId());
        module.put("UnityVideoTestUnitId", getUnityVideoTestUnitId());
        module.put("AppNextInterstitialTestUnitId", getAppNextInterstitialTestUnitId());
        module.put("AppNextVideoTestUnitId", getAppNextVideoTestUnitId());
        module.put("AppNextRewardedVideoTestUnitId", getAppNextRewardedVideoTestUnitId());
        module.put("RevMobBannerTestUnitId", getRevMobBannerTestUnitId());
        module.put("RevMobInterstitialTestUnitId", getRevMobInterstitialTestUnitId());
        module.put("RevMobVideoTestUnitId", getRevMobVideoTestUnitId());
        module.put("RevMobRewardedVideoTestUnitId", getRevMobRewardedVideoTestUnitId());
        module.put("MobFoxBannerTestUnitId", getMobFoxBannerTestUnitId());
        module.put("MobFoxInterstitialTestUnitId", getMobFoxInterstitialTestUnitId());
        module.put("MobFoxVideoTestUnitId", getMobFoxVideoTestUnitId());
        module.put("AdColonyVideoTestUnitId", getAdColonyVideoTestUnitId());
        module.put("AdColonyRewardedVideoTestUnitId", getAdColonyRewardedVideoTestUnitId());
        module.put("HeyZapBannerUnitId", getHeyZapBannerTestUnitId());
        module.put("HeyZapIncentivizedTestUnitId", getHeyZapIncentivizedTestUnitId());
        module.put(" HeyZapVideoTestUnitId", getHeyZapVideoTestUnitId());

        // The two keys below use a short prefix and end in TestUnitId, while their getters end in
        // PlacementId.
        module.put("B6AdvSmallBannerTestUnitId", getBlack6AdvSmallBannerPlacementId());
        module.put("B6AdvLargeBannerTestUnitId", getBlack6AdvLargeBannerPlacementId());
        module.put("LifeStreetBannerTestUnitId", getLifeStreetMediaBannerTestUnitId());
        module.put("LifeStreetInterstitialTestUnitId", getLifeStreetMediaInterstitialTestUnitId());
        module.put("LifeStreetVideoTestUnitId", getLifeStreetMediaVideoTestUnitId());
        module.put("LifeStreetRewardedVideoTestUnitId", getLifeStreetMediaRewardedVideoTestUnitId());
        // The letters in this key differ from those in its getter's name, so use the key as
        // written.
        module.put("MDOTMInterstitialTestUnitId", getMDODTInterstitialTestUnitId());
        // The two keys below include Test, but their getters' names do not.
        module.put("VungleInterstitialTestUnitId", getVungleInterstitialUnitId());
        module.put("VungleRewardedVideoTestUnitId", getVungleRewardedVideoUnitId());

        // These keys describe a place name and a script source, yet both values come from getters
        // whose names end in UnitId.
        module.put("LeadboltInterstitialPlaceName", getLeadboltInterstitialUnitId());
        module.put("LeadboltBannerScriptSource", getLeadboltBannerScriptSourceUnitId());

        module.put("ApplovinBannerUnitId",getApplovinBannerUnitId());
        module.put("ApplovinInterstitialUnitId",getApplovinInterstitialUnitId());
        module.put("ApplovinRewardedInterstitialUnitId",getApplovinRewardedInterstitialUnitId());

        module.put("NativeXInterstitialTestUnitId", getNativeXInterstitialTestUnitId());
        module.put("NativeXInterstitialRewardedTestUnitId", getNativeXInterstitialRewardedTestUnitId());
        module.put("NativeXVideoTestUnitId", getNativeXVideoTestUnitId());
        module.put("NativeXVideoRewardedTestUnitId", getNativeXVideoRewardedTestUnitId());

        // Both keys below are filled from the same getter, so getTestUnits returns the same string
        // for either one.
        module.put("TappxInterstitialTestUnitId",getTappxAppKey());
        module.put("TappxBannerTestUnitId",getTappxAppKey());
        return module;
    }

    /**
     * Builds the placement table read through getTapJoyPlacements. Its keys are short lowercase
     * labels, unlike the camel-case keys of the test table.
     */
    public Modules buildNewTapjoyModules() {
        Modules module = new Modules();
        module.put("app_close", getTapJoyPlacementAppClose());
        module.put("ewall_video", getTapJoyPlacementEWallVideo());
        module.put("ewall_interstitial", getTapJoyPlacementEWallInterstitial());
        module.put("owall", getTapJoyPlacementOWall());
        return module;
    }

    /**
     * Builds the table that initialize stores with setAddMobCaModule and getAdMobCa reads.
     */
    public Modules buildNewAdMobModule() {
        Modules module = new Modules();
        // The same key string also appears in getAdsModules, but there a different getter fills
        // it. getAdsModule and getAdMobCa can therefore return different values for it.
        module.put("admob_app_id", getAdMob_AppId());
        module.put("admob_b1t", getAdMob_b1t());
        module.put("admob_b2t", getAdMob_b2t());
        module.put("admob_b1b", getAdMob_b1b());
        module.put("admob_b2b", getAdMob_b2b());
        module.put("admob_i1p", getAdMob_i1p());
        module.put("admob_i2p", getAdMob_i2p());
        module.put("admob_nrw1p", getAdMob_nrw1p());
        module.put("admob_rw1", getAdMob_rw1());
        // These two keys drop the last letter of their getters' names, so callers must use the
        // keys as written.
        module.put("admob_n1", getAdMob_n1m());
        module.put("admob_n2", getAdMob_n2s());
        return module;
    }

    /**
     * Holds a single entry, read through getInAd.
     */
    public Modules getInAdModules() {
        Modules module = new Modules();
        module.put("in_add_owall", getInAd_owall());
        return module;
    }


    /**
     * Each abstract getter from here down supplies one value to the build methods above. Its
     * result goes straight to put with no check in this class.
     */
    protected abstract String getAdTapsyAppId();

    protected abstract String getPersonalyHash();

    protected abstract String getAdMobAppId();

    protected abstract String getAppLovinSdkKey();

    //aol
    protected abstract String getAolSiteId();

    protected abstract String getChartboostAppId();

    protected abstract String getChartboostAppSig();

    protected abstract String getFlurryKey();

    protected abstract String getInMobiAccountId();

    protected abstract String getMobFoxHash();

    protected abstract String getMobFoxId();

    protected abstract String getRevMobAppId();

    protected abstract String getSmaatoPublisherId();

    protected abstract String getStartAppId();

    protected abstract String getTapJoyKey();

    protected abstract String getVungleAppId();

    protected abstract String getUnityAppId();

    protected abstract String getAdColonyAppId();

    protected abstract String getHeyZapPublisherId();

    protected abstract String getLeadboltApiKey();


    protected abstract String getAppodealAppKey();

    protected abstract String getFyberAppId();

    protected abstract String getFyberAppToken();

    protected abstract int getGoogleResAppId();

    protected abstract int getFacebookResAppId();

    protected abstract String getNativeXAppId();

    protected abstract String getAirPushAppId();

    protected abstract String getAirPushApiKey();

    protected abstract String getMdotMApiKey();

    /**
     * Must run before any table getter is used. Until it does, every table field is null, so
     * getSafe finds no primary and no spare table and returns null.
     */
    @Override
    public void initialize(Context appContext) {
        // The base step runs first, fills the shared table and marks the instance initialized. So
        // isInitialized already returns true while the ad tables below are still being built.
        super.initialize(appContext);
        // Java evaluates the stack-trace helper before debug is entered, so it runs even when
        // debug output is off. Its result fills the braces placeholder.
        getRootLogger().debug("AnAdsMapper:initialize(Context) called from {} ...", StackTraceInfo.getInvoking2NdMethodName());
        // The subclass hook runs at this point, so it must not depend on the tables stored later
        // in this method.
        Modules onFailureAdsModule = buildMoPubOnFailureAdsModule();
        setMoPubModuleOnFailure(onFailureAdsModule); // failure
        // Each build method is called once here and its new table is stored. A getter that would
        // later return a different value is not seen until initialize runs again.
        setAdsModule(getAdsModules());
        setAddMobCaModule(buildNewAdMobModule());
        setInAdModule(getInAdModules());
        setTestAdModule(buildNewTestModules());
        seTapJoyModule(buildNewTapjoyModules());
        // Registration comes last, so this instance is handed on only after every table above has
        // been stored.
        AnAds.setDelegate(this);
    }

    /**
     * Getters from here through the rewarded-video ones feed buildNewTestModules.
     */
    protected abstract String getFbAppId();

    protected abstract String getInMobiBannerPlacementId();

    protected abstract String getInMobiInterstitialPlacementId();

    protected abstract String getInMobiRewardedVideoPlacementId();

    protected abstract String getInMobiVideoPlacementId();

    protected abstract String getFlurryBannerUnitId();

    protected abstract String getFlurryInterstitialUnitId();

    protected abstract String getFlurryVideoUnitId();

    protected abstract String getFlurryRewardedVideoUnitId();

    protected abstract String getSmaatoBannerTopUnitId();

    protected abstract String getSmaatoBannerBottomUnitId();

    protected abstract String getSmaatoInterstitialUnitId();

    protected abstract String getSmaatoRewardedUnitId();

    protected abstract String getAerServBannerPlcId();

    protected abstract String getAerServInterstitialPlcId();

    protected abstract String getFacebookBannerUnitId();

    protected abstract String getFacebookInterstitialUnitId();

    protected abstract String getAolBannerUnitId();

    protected abstract String getAolInterstitialUnitId();

    protected abstract String getAolVideoUnitId();

    protected abstract String getMmBannerUnitId();

    protected abstract String getMmInterstitialUnitId();

    protected abstract String getMobFoxBannerTestUnitId();

    protected abstract String getMobFoxInterstitialTestUnitId();

    protected abstract String getMobFoxVideoTestUnitId();

    protected abstract String getAdMobBannerUnitId();

    protected abstract String getAdMobInterstitialUnitId();

    protected abstract String getAdMobRewardedVideoUnitId();

    protected abstract String getAdMobBannerUnitId2();

    protected abstract String getAdMobVideoUnitId();

    protected abstract String getAdCashBannerUnitId();

    protected abstract String getAdCashInterstitialUnitId();

    protected abstract String getAdCashVideoUnitId();

    protected abstract String getAdCashWallUnitId();

    protected abstract String getAdCashRewardedVideoUnitId();

    protected abstract String getAdCashCarouselUnitId();

    protected abstract String getChartBoostInterstitialUnitId();

    protected abstract String getChartBoostVideoUnitId();

    protected abstract String getChartBoostRewardedUnitId();

    protected abstract String getUnityRewardedVideoTestUnitId();

    protected abstract String getUnityVideoTestUnitId();

    protected abstract String getAppNextInterstitialTestUnitId();

    protected abstract String getAppNextVideoTestUnitId();

    protected abstract String getAppNextRewardedVideoTestUnitId();

    protected abstract String getRevMobBannerTestUnitId();

    protected abstract String getRevMobInterstitialTestUnitId();

    protected abstract String getRevMobRewardedVideoTestUnitId();

    protected abstract String getRevMobVideoTestUnitId();

    protected abstract String getAdColonyVideoTestUnitId();

    protected abstract String getAdColonyRewardedVideoTestUnitId();

    protected abstract String getHeyZapBannerTestUnitId();

    protected abstract String getHeyZapIncentivizedTestUnitId();

    protected abstract String getHeyZapVideoTestUnitId();

    protected abstract String getBlack6AdvSmallBannerPlacementId();

    protected abstract String getBlack6AdvLargeBannerPlacementId();

    protected abstract String getLifeStreetMediaBannerTestUnitId();

    protected abstract String getLifeStreetMediaInterstitialTestUnitId();

    protected abstract String getLifeStreetMediaRewardedVideoTestUnitId();

    protected abstract String getLifeStreetMediaVideoTestUnitId();

    protected abstract String getMDODTInterstitialTestUnitId();

    protected abstract String getVungleInterstitialUnitId();

    protected abstract String getVungleRewardedVideoUnitId();

    protected abstract String getLeadboltInterstitialUnitId();

    protected abstract String getLeadboltBannerScriptSourceUnitId();

    protected abstract String getApplovinBannerUnitId();

    protected abstract String getApplovinInterstitialUnitId();

    protected abstract String getApplovinRewardedInterstitialUnitId();

    protected abstract String getNativeXInterstitialTestUnitId();

    protected abstract String getNativeXInterstitialRewardedTestUnitId();

    protected abstract String getNativeXVideoTestUnitId();

    protected abstract String getNativeXVideoRewardedTestUnitId();

    /**
     * These four feed buildNewTapjoyModules, each under a short label key.
     */
    protected abstract String getTapJoyPlacementOWall();

    protected abstract String getTapJoyPlacementEWallInterstitial();

    protected abstract String getTapJoyPlacementEWallVideo();

    protected abstract String getTapJoyPlacementAppClose();

    /**
     * Getters from here feed buildNewAdMobModule, with two exceptions. getInAd_owall feeds
     * getInAdModules, and getTappxAppKey at the end fills two test-table keys.
     */
    protected abstract String getAdMob_nrw1p();

    protected abstract String getAdMob_rw1();

    protected abstract String getAdMob_b1t();

    protected abstract String getAdMob_b2t();

    protected abstract String getAdMob_b1b();

    protected abstract String getAdMob_b2b();

    protected abstract String getAdMob_i1p();

    protected abstract String getAdMob_i2p();

    protected abstract String getInAd_owall();

    protected abstract String getAdMob_n1m();

    protected abstract String getAdMob_n2s();

    protected abstract String getAdMob_AppId();

    protected abstract String getTappxAppKey();
}
