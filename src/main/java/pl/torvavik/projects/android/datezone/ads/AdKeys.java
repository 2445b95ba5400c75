/*
 * Answers the AnAdsMapper parent's requests for ad-network, Firebase and shared-account keys by
 * overriding one getter per key. Every string getter passes a resource name to the inherited key
 * lookup, so changing a key means editing the app's resources, not this class. The required call
 * order is that initialize stores the context first and only then hands over to the parent. Two
 * getters return resource ids instead of text. One method builds a module: the MoPub fallback,
 * filled from a fixed list of names.
 */
package pl.torvavik.projects.android.datezone.ads;

import android.content.Context;

import pl.torvavik.os.android.ads.cepheus.anads.AnAdsMapper;
import pl.torvavik.os.android.ads.cepheus.anads.Modules;
import pl.torvavik.projects.android.datezone.R;

/**
 * The app's ad-network keys. Each key is read from the app's string resource of the same name
 * (the getter's name without "get", e.g. {@code adMob_b1t}); a key with no resource is null, and
 * that network is left unconfigured. The Firebase settings are read, as by FirebaseAppDelegate, from
 * the resources named as the {@link CommonNames} keys (e.g. {@code firebase_api_key}). The Google
 * and Facebook application ids are the string resources {@code google_app_id} and
 * {@code facebook_app_id}.
 */
public class AdKeys extends AnAdsMapper {

    /**
     * MoPub unit names, read from resources of the same name, used when Remote Config gave none.
     */
    private static final String[] MOPUB_UNITS = {"mopub_b1t", "mopub_b2t", "mopub_b1b", "mopub_b2b",
            "mopub_i1p", "mopub_i2p", "mopub_i1l", "mopub_i2l", "mopub_rw1", "mopub_nrw1p",
            "mopub_nrw1l", "mopub_n1", "mopub_n2", "mopub_cr1"};

    /**
     * Called with the application context; the override adds only the keepContext step and leaves
     * the rest of initialization to the parent.
     */
    @Override
    public void initialize(Context appContext) {
        // The getters read resources, so the context is kept before the modules are built.
        keepContext(appContext);
        // Moving this call above keepContext would let the parent's module building run before any
        // context is stored.
        super.initialize(appContext);
    }

    /**
     * Builds a fresh Modules on every call, with one entry per name in MOPUB_UNITS. Nothing is
     * cached here, so each call repeats all fourteen lookups.
     */
    @Override
    public Modules buildMoPubOnFailureAdsModule() {
        Modules module = new Modules();
        // Walks the names in array order, mopub_b1t first and mopub_cr1 last.
        for (String unit : MOPUB_UNITS) {
            // The same string is both the entry's key and the resource name. For a unit with no
            // resource, put is still called, with a null value.
            module.put(unit, key(unit));
        }
        return module;
    }

    /**
     * Unlike the string getters, this returns the resource id itself; the text behind
     * R.string.google_app_id is not read in this class.
     */
    @Override
    protected int getGoogleResAppId() {
        return R.string.google_app_id;
    }

    /**
     * Returns an id, like the Google getter. The fbAppId key further down is read as text from a
     * different resource, so the two values are independent and can differ.
     */
    @Override
    protected int getFacebookResAppId() {
        return R.string.facebook_app_id;
    }

    /**
     * This and every getter below follow one pattern: the literal passed to key is the resource
     * name. That literal, not the method name, decides what is read, so renaming a method changes
     * nothing, while editing the literal points the getter at another resource.
     */
    @Override
    protected String getAdTapsyAppId() {
        return key("adTapsyAppId");
    }

    @Override
    protected String getPersonalyHash() {
        return key("personalyHash");
    }

    @Override
    protected String getAdMobAppId() {
        return key("adMobAppId");
    }

    @Override
    protected String getAppLovinSdkKey() {
        return key("appLovinSdkKey");
    }

    @Override
    protected String getAolSiteId() {
        return key("aolSiteId");
    }

    @Override
    protected String getChartboostAppId() {
        return key("chartboostAppId");
    }

    @Override
    protected String getChartboostAppSig() {
        return key("chartboostAppSig");
    }

    @Override
    protected String getFlurryKey() {
        return key("flurryKey");
    }

    @Override
    protected String getInMobiAccountId() {
        return key("inMobiAccountId");
    }

    @Override
    protected String getMobFoxHash() {
        return key("mobFoxHash");
    }

    @Override
    protected String getMobFoxId() {
        return key("mobFoxId");
    }

    @Override
    protected String getRevMobAppId() {
        return key("revMobAppId");
    }

    @Override
    protected String getSmaatoPublisherId() {
        return key("smaatoPublisherId");
    }

    /**
     * Reads the resource named startAPpId, with a capital P after the A. Android resource names
     * are case-sensitive, so the resource must carry exactly this name or the key is null.
     */
    @Override
    protected String getStartAppId() {
        return key("startAPpId");
    }

    @Override
    protected String getTapJoyKey() {
        return key("tapJoyKey");
    }

    @Override
    protected String getVungleAppId() {
        return key("vungleAppId");
    }

    @Override
    protected String getUnityAppId() {
        return key("unityAppId");
    }

    @Override
    protected String getAdColonyAppId() {
        return key("adColonyAppId");
    }

    @Override
    protected String getHeyZapPublisherId() {
        return key("heyZapPublisherId");
    }

    @Override
    protected String getLeadboltApiKey() {
        return key("leadboltApiKey");
    }

    @Override
    protected String getAppodealAppKey() {
        return key("appodealAppKey");
    }

    @Override
    protected String getFyberAppId() {
        return key("fyberAppId");
    }

    @Override
    protected String getFyberAppToken() {
        return key("fyberAppToken");
    }

    @Override
    protected String getNativeXAppId() {
        return key("nativeXAppId");
    }

    @Override
    protected String getAirPushAppId() {
        return key("airPushAppId");
    }

    @Override
    protected String getAirPushApiKey() {
        return key("airPushApiKey");
    }

    @Override
    protected String getMdotMApiKey() {
        return key("mdotMApiKey");
    }

    @Override
    protected String getFbAppId() {
        return key("fbAppId");
    }

    @Override
    protected String getInMobiBannerPlacementId() {
        return key("inMobiBannerPlacementId");
    }

    @Override
    protected String getInMobiInterstitialPlacementId() {
        return key("inMobiInterstitialPlacementId");
    }

    @Override
    protected String getInMobiRewardedVideoPlacementId() {
        return key("inMobiRewardedVideoPlacementId");
    }

    @Override
    protected String getInMobiVideoPlacementId() {
        return key("inMobiVideoPlacementId");
    }

    @Override
    protected String getFlurryBannerUnitId() {
        return key("flurryBannerUnitId");
    }

    @Override
    protected String getFlurryInterstitialUnitId() {
        return key("flurryInterstitialUnitId");
    }

    @Override
    protected String getFlurryVideoUnitId() {
        return key("flurryVideoUnitId");
    }

    @Override
    protected String getFlurryRewardedVideoUnitId() {
        return key("flurryRewardedVideoUnitId");
    }

    @Override
    protected String getSmaatoBannerTopUnitId() {
        return key("smaatoBannerTopUnitId");
    }

    @Override
    protected String getSmaatoBannerBottomUnitId() {
        return key("smaatoBannerBottomUnitId");
    }

    @Override
    protected String getSmaatoInterstitialUnitId() {
        return key("smaatoInterstitialUnitId");
    }

    @Override
    protected String getSmaatoRewardedUnitId() {
        return key("smaatoRewardedUnitId");
    }

    @Override
    protected String getAerServBannerPlcId() {
        return key("aerServBannerPlcId");
    }

    @Override
    protected String getAerServInterstitialPlcId() {
        return key("aerServInterstitialPlcId");
    }

    @Override
    protected String getFacebookBannerUnitId() {
        return key("facebookBannerUnitId");
    }

    @Override
    protected String getFacebookInterstitialUnitId() {
        return key("facebookInterstitialUnitId");
    }

    @Override
    protected String getAolBannerUnitId() {
        return key("aolBannerUnitId");
    }

    @Override
    protected String getAolInterstitialUnitId() {
        return key("aolInterstitialUnitId");
    }

    @Override
    protected String getAolVideoUnitId() {
        return key("aolVideoUnitId");
    }

    @Override
    protected String getMmBannerUnitId() {
        return key("mmBannerUnitId");
    }

    @Override
    protected String getMmInterstitialUnitId() {
        return key("mmInterstitialUnitId");
    }

    /**
     * The TestUnitId getters are read exactly like the others. Nothing in this class chooses
     * between test and other keys by build or flag; whatever text the named resource holds is
     * returned.
     */
    @Override
    protected String getMobFoxBannerTestUnitId() {
        return key("mobFoxBannerTestUnitId");
    }

    @Override
    protected String getMobFoxInterstitialTestUnitId() {
        return key("mobFoxInterstitialTestUnitId");
    }

    @Override
    protected String getMobFoxVideoTestUnitId() {
        return key("mobFoxVideoTestUnitId");
    }

    @Override
    protected String getAdMobBannerUnitId() {
        return key("adMobBannerUnitId");
    }

    @Override
    protected String getAdMobInterstitialUnitId() {
        return key("adMobInterstitialUnitId");
    }

    @Override
    protected String getAdMobRewardedVideoUnitId() {
        return key("adMobRewardedVideoUnitId");
    }

    @Override
    protected String getAdMobBannerUnitId2() {
        return key("adMobBannerUnitId2");
    }

    @Override
    protected String getAdMobVideoUnitId() {
        return key("adMobVideoUnitId");
    }

    @Override
    protected String getAdCashBannerUnitId() {
        return key("adCashBannerUnitId");
    }

    @Override
    protected String getAdCashInterstitialUnitId() {
        return key("adCashInterstitialUnitId");
    }

    @Override
    protected String getAdCashVideoUnitId() {
        return key("adCashVideoUnitId");
    }

    @Override
    protected String getAdCashWallUnitId() {
        return key("adCashWallUnitId");
    }

    @Override
    protected String getAdCashRewardedVideoUnitId() {
        return key("adCashRewardedVideoUnitId");
    }

    @Override
    protected String getAdCashCarouselUnitId() {
        return key("adCashCarouselUnitId");
    }

    @Override
    protected String getChartBoostInterstitialUnitId() {
        return key("chartBoostInterstitialUnitId");
    }

    @Override
    protected String getChartBoostVideoUnitId() {
        return key("chartBoostVideoUnitId");
    }

    @Override
    protected String getChartBoostRewardedUnitId() {
        return key("chartBoostRewardedUnitId");
    }

    @Override
    protected String getUnityRewardedVideoTestUnitId() {
        return key("unityRewardedVideoTestUnitId");
    }

    @Override
    protected String getUnityVideoTestUnitId() {
        return key("unityVideoTestUnitId");
    }

    /**
     * The three AppNext getters read names with a leading t, such as
     * tAppNextInterstitialTestUnitId, which the getter names do not have.
     */
    @Override
    protected String getAppNextInterstitialTestUnitId() {
        return key("tAppNextInterstitialTestUnitId");
    }

    @Override
    protected String getAppNextVideoTestUnitId() {
        return key("tAppNextVideoTestUnitId");
    }

    @Override
    protected String getAppNextRewardedVideoTestUnitId() {
        return key("tAppNextRewardedVideoTestUnitId");
    }

    @Override
    protected String getRevMobBannerTestUnitId() {
        return key("revMobBannerTestUnitId");
    }

    @Override
    protected String getRevMobInterstitialTestUnitId() {
        return key("revMobInterstitialTestUnitId");
    }

    @Override
    protected String getRevMobRewardedVideoTestUnitId() {
        return key("revMobRewardedVideoTestUnitId");
    }

    @Override
    protected String getRevMobVideoTestUnitId() {
        return key("revMobVideoTestUnitId");
    }

    @Override
    protected String getAdColonyVideoTestUnitId() {
        return key("adColonyVideoTestUnitId");
    }

    @Override
    protected String getAdColonyRewardedVideoTestUnitId() {
        return key("adColonyRewardedVideoTestUnitId");
    }

    @Override
    protected String getHeyZapBannerTestUnitId() {
        return key("heyZapBannerTestUnitId");
    }

    @Override
    protected String getHeyZapIncentivizedTestUnitId() {
        return key("heyZapIncentivizedTestUnitId");
    }

    @Override
    protected String getHeyZapVideoTestUnitId() {
        return key("heyZapVideoTestUnitId");
    }

    @Override
    protected String getBlack6AdvSmallBannerPlacementId() {
        return key("black6AdvSmallBannerPlacementId");
    }

    @Override
    protected String getBlack6AdvLargeBannerPlacementId() {
        return key("black6AdvLargeBannerPlacementId");
    }

    @Override
    protected String getLifeStreetMediaBannerTestUnitId() {
        return key("lifeStreetMediaBannerTestUnitId");
    }

    @Override
    protected String getLifeStreetMediaInterstitialTestUnitId() {
        return key("lifeStreetMediaInterstitialTestUnitId");
    }

    @Override
    protected String getLifeStreetMediaRewardedVideoTestUnitId() {
        return key("lifeStreetMediaRewardedVideoTestUnitId");
    }

    @Override
    protected String getLifeStreetMediaVideoTestUnitId() {
        return key("lifeStreetMediaVideoTestUnitId");
    }

    /**
     * The resource name starts with a lowercase m, mDODTInterstitialTestUnitId, while the getter
     * is spelled MDODT.
     */
    @Override
    protected String getMDODTInterstitialTestUnitId() {
        return key("mDODTInterstitialTestUnitId");
    }

    @Override
    protected String getVungleInterstitialUnitId() {
        return key("vungleInterstitialUnitId");
    }

    @Override
    protected String getVungleRewardedVideoUnitId() {
        return key("vungleRewardedVideoUnitId");
    }

    @Override
    protected String getLeadboltInterstitialUnitId() {
        return key("leadboltInterstitialUnitId");
    }

    @Override
    protected String getLeadboltBannerScriptSourceUnitId() {
        return key("leadboltBannerScriptSourceUnitId");
    }

    @Override
    protected String getApplovinBannerUnitId() {
        return key("applovinBannerUnitId");
    }

    @Override
    protected String getApplovinInterstitialUnitId() {
        return key("applovinInterstitialUnitId");
    }

    @Override
    protected String getApplovinRewardedInterstitialUnitId() {
        return key("applovinRewardedInterstitialUnitId");
    }

    @Override
    protected String getNativeXInterstitialTestUnitId() {
        return key("nativeXInterstitialTestUnitId");
    }

    @Override
    protected String getNativeXInterstitialRewardedTestUnitId() {
        return key("nativeXInterstitialRewardedTestUnitId");
    }

    @Override
    protected String getNativeXVideoTestUnitId() {
        return key("nativeXVideoTestUnitId");
    }

    @Override
    protected String getNativeXVideoRewardedTestUnitId() {
        return key("nativeXVideoRewardedTestUnitI");
    }

    @Override
    protected String getTapJoyPlacementOWall() {
        return key("tapJoyPlacementOWall");
    }

    @Override
    protected String getTapJoyPlacementEWallInterstitial() {
        return key("tapJoyPlacementEWallInterstitial");
    }

    @Override
    protected String getTapJoyPlacementEWallVideo() {
        return key("tapJoyPlacementEWallVideo");
    }

    @Override
    protected String getTapJoyPlacementAppClose() {
        return key("tapJoyPlacementAppClose");
    }

    /**
     * The adMob_ getters use several of the same short suffixes as MOPUB_UNITS (nrw1p, rw1, b1t
     * and others), but each reads its own adMob_ resource, never the mopub_ one.
     */
    @Override
    protected String getAdMob_nrw1p() {
        return key("adMob_nrw1p");
    }

    @Override
    protected String getAdMob_rw1() {
        return key("adMob_rw1");
    }

    @Override
    protected String getAdMob_b1t() {
        return key("adMob_b1t");
    }

    @Override
    protected String getAdMob_b2t() {
        return key("adMob_b2t");
    }

    @Override
    protected String getAdMob_b1b() {
        return key("adMob_b1b");
    }

    @Override
    protected String getAdMob_b2b() {
        return key("adMob_b2b");
    }

    @Override
    protected String getAdMob_i1p() {
        return key("adMob_i1p");
    }

    @Override
    protected String getAdMob_i2p() {
        return key("adMob_i2p");
    }

    @Override
    protected String getInAd_owall() {
        return key("inAd_owall");
    }

    @Override
    protected String getAdMob_n1m() {
        return key("adMob_n1m");
    }

    @Override
    protected String getAdMob_n2s() {
        return key("adMob_n2s");
    }

    /**
     * Reads adMob_AppId, a different resource from adMobAppId read by getAdMobAppId. Each getter
     * returns only its own resource's text, so the two can hold different values.
     */
    @Override
    protected String getAdMob_AppId() {
        return key("adMob_AppId");
    }

    @Override
    protected String getTappxAppKey() {
        return key("tappxAppKey");
    }

    /**
     * From here on, the names come from CommonNames constants instead of literals, so the resource
     * read is whatever name the constant holds. Changing a constant renames the resource for every
     * user of that constant at once.
     */
    @Override
    protected String getFirebaseAppName() {
        return key(CommonNames.FIREBASE_APP_NAME);
    }

    @Override
    protected String getFirebaseApiKey() {
        return key(CommonNames.FIREBASE_API_KEY);
    }

    @Override
    protected String getFirebaseAppId() {
        return key(CommonNames.FIREBASE_APP_ID);
    }

    @Override
    protected String getFirebaseStorageBucket() {
        return key(CommonNames.FIREBASE_STORAGE_BUCKET);
    }

    @Override
    protected String getFirebaseDbUrl() {
        return key(CommonNames.FIREBASE_DB_URL);
    }

    /**
     * Uses GCM_SENDER_ID; the next getter uses a different constant, so the sender id and the key
     * are separate resources.
     */
    @Override
    protected String getGcmSenderId() {
        return key(CommonNames.GCM_SENDER_ID);
    }

    /**
     * getGcmSenderKey passes CommonNames.GCM_SERVER_KEY, not a sender-key constant, so the name
     * read here follows that server-key constant.
     */
    @Override
    protected String getGcmSenderKey() {
        return key(CommonNames.GCM_SERVER_KEY);
    }

    @Override
    protected String getOAuth2ClientId() {
        return key(CommonNames.OAUTH2_CLIENT_ID);
    }

    /**
     * The shared account email is read like any other key; with no resource of that name, null is
     * returned here too.
     */
    @Override
    protected String getCommonUserEmail() {
        return key(CommonNames.COMMON_USER_EMAIL);
    }

    /**
     * Looked up apart from the email above, so one of the two can be present while the other is
     * null; callers that need both must check each.
     */
    @Override
    protected String getCommonUserPassword() {
        return key(CommonNames.COMMON_USER_PASSWORD);
    }
}
