/*
 * Contract for the ad facade. It takes user and user-name updates, gives access to the event
 * sender and forwards event bundles. It places banner views, with or without a parent ViewGroup.
 * It loads rewarded videos, with or without callbacks, and loads, shows and destroys interstitials
 * for an activity and ad unit. It exposes the delegate and the lists of ad SDKs. The nested
 * NetworkNames annotation holds the string names used for ad networks, and it marks the parameter
 * of isEnabledAdsSDK.
 */
package pl.torvavik.os.android.ads.cepheus.anads;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import pl.torvavik.base.android.activities.IActivity;
import pl.torvavik.os.android.ads.base.interfaces.IReward;
import pl.torvavik.os.android.ads.rewarded.IOnRewardedVideoCallbacks;
import pl.torvavik.os.android.events.EventSender;
import pl.torvavik.os.client.User2;

public interface AdsInterfaces {

    /**
     * Receives the updated user object.
     */
    void onUserUpdate(User2 pAdsUser);

    void onUserNameUpdate(String userName);

    /**
     * Gives callers the EventSender to use for sending events.
     */
    EventSender getEventsInterface();

    /**
     * Takes an event packed in a Bundle to pass on.
     */
    void forwardEvent(Bundle pTaskBundle);

    boolean isInitialized();

    <A extends IActivity> void includeBannerAddView(A pActivity, String pAdUnit);

    <A extends IActivity> View includeAndGetBannerAddView(A pActivity,
                                                          String pAdUnit,
                                                          ViewGroup parent);
    <A extends IActivity> void includeBannerAddView(A pActivity,
                                                    String pAdUnit,
                                                    ViewGroup parent);

    /**
     * An annotation type's fields are implicitly public static final, so these strings work as
     * plain constants and the type also works as a marker. It declares no retention, so the
     * language default, CLASS, applies, and the marker is not visible through runtime reflection.
     */
    @interface NetworkNames {
        String BLACK6ADV        = "Black6Adv";
        String TAPPX            = "Tappx";
        String FBA              = "FacebookAudNet";
        String FYBER            = "Fyber";
        String APPODEAL         = "Appodeal";
        String LSM              = "LifeStreetMedia";
        String PERSONALY        = "Personaly";
        String ADMOB            = "AdMob";
        /**
         * The values are used as written, including this one's lower-case form with an underscore.
         */
        String ADMOB_NATIVE     = "admob_native";
        String MOPUB            = "MoPub";
        String STARTAPP         = "StartApp";
        String CHARTBOOST       = "ChartBoost";
        String HEYZAP           = "HeyZap";
        String REVMOB           = "RevMob";
        String AERSERV          = "AerSrv";
        String TAPJOY           = "TapJoy";
        String UNITY            = "UnityAds";
        String AIRPUSH          = "AirPush";
        String FLURRY           = "Flurry";
        String LEADBOLT         = "Leadbolt";
        String ADCASH           = "AdCash";
        String MOBFOX           = "MobFox";
        String APPLOVIN         = "AppLovin";
        String APPNEXT          = "AppNext";
        String VUNGLE           = "Vungle";
        String SMAATO           = "Smaato";
        String INMOBI           = "InMobi";
        String NATIVEX          = "NativeX";
        String ADCOLONY         = "AdColony";
        String AOL              = "AOL";
        String INADD            = "InAd";
    }

    <R extends IReward, A extends IActivity> void loadRewardedVideo(A pActivity,
                                                                    String adsSdkName,
                                                                    boolean pAutoLoad,
                                                                    IOnRewardedVideoCallbacks<R>
                                                                            pRewardedVideoCallbacks);

    <A extends IActivity> void loadRewardedVideo(A pActivity,
                                                 String pAdsSdkName,
                                                 boolean pAutoLoad);

    <A extends IActivity> void loadAndShowInterstitialAds(A pActivity,
                                                          String adUnitId);

    <A extends IActivity> void showInterstitialAds(A pActivity,
                                                   String adUnitId);

    <A extends IActivity> void destroyInterstitial(A pActivity,
                                                   String adUnitId);

    /**
     * In AnAds this returns the delegate that is set or, when none is set, a new DummyDelegate on
     * each call, so it does not return null there.
     */
    AnAdsDelegate getDelegateSafe();
    /**
     * The full list of ad network names, kept apart from the enabled list read by
     * getEnabledAdsSDKSafe.
     */
    String[] getSdkAdNetworkList();
    String[] getEnabledAdsSDKSafe();
    /**
     * The argument is meant to be one of the NetworkNames strings.
     */
    boolean isEnabledAdsSDK(@NetworkNames String adsSdk);
    /**
     * This is the setter paired with getEnabledAdsSDKSafe.
     */
    void setEnabledAdsSDKSafe(String[] pEnabledAdsSDK);
}
