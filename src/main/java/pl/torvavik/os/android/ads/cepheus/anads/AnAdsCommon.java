/*
 * Central ad coordinator: one shared instance, holding its context weakly, starts third-party ad
 * SDKs on background worker threads and runs MoPub interstitials, banners and rewarded videos,
 * reporting each lifecycle step to an EventSender. App-level setup (initializeAds, then
 * initializeAddsWithAppContext) and activity-level setup (initializeWithinActivity, which adds the
 * header banner, calls initializeAdsWithActivity and builds offer walls) fill name-to-Runnable
 * maps and post only the entries whose names appear in the enabled SDK list. That list falls back
 * to the built-in default list until setEnabledAdsSDKSafe supplies one. Interstitials are cached
 * in three fields, each tied to one MoPub unit key, and the show and destroy methods look them up
 * by unit id. Most public ad calls catch Throwable and report an "AdvertException" event instead
 * of letting the failure reach the caller.
 */
package pl.torvavik.os.android.ads.cepheus.anads;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

import ch.qos.logback.classic.Logger;

import com.adcash.mobileads.Adcash;
import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAppOptions;
import com.applovin.impl.sdk.AppLovinSdkImpl;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;
import com.applovin.sdk.AppLovinSdkUtils;
import com.flurry.android.FlurryAgent;
import com.flurry.android.ads.FlurryGender;
import com.fyber.h.e;
import com.google.android.gms.ads.MobileAds;
import com.heyzap.sdk.ads.HeyzapAds;
import com.heyzap.sdk.ads.IncentivizedAd;
import com.heyzap.sdk.ads.VideoAd;
import com.inmobi.sdk.InMobiSdk;
import com.millennialmedia.AppInfo;
import com.millennialmedia.MMLog;
import com.millennialmedia.MMSDK;
import com.mopub.common.MediationSettings;
import com.mopub.common.MoPubReward;
import com.mopub.mobileads.AdViewController;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideoManager;
import com.mopub.mobileads.MoPubView;
import com.mopub.mobileads.VungleRewardedVideo;
import com.mopub.nativeads.MoPubAdAdapter;
import com.mopub.nativeads.MoPubNativeAdPositioning;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.RequestParameters;
import com.mopub.network.AdResponse;
import com.revmob.RevMob;
import com.startapp.android.publish.adsCommon.SDKAdPreferences;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.tapjoy.TJPlacement;
import com.tapjoy.Tapjoy;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.webview.WebView;
import com.vungle.publisher.AdConfig;
import com.vungle.publisher.VunglePub;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import pl.torvavik.base.android.activities.IActivity;
import pl.torvavik.base.android.annotations.UsesHandler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import pl.torvavik.base.common.daos.gender.Gender;
import pl.torvavik.base.common.log.LogDumper;
import pl.torvavik.base.common.logging.core.RootLogger;
import pl.torvavik.base.common.threads.PostingThread;
import pl.torvavik.base.common.threads.SimpleWorkerThread;
import pl.torvavik.base.common.threads.WorkerHandlerThread;
import pl.torvavik.base.common.utils.reflections.ReflectionsBase;
import pl.torvavik.os.android.activities.ActivityWithMainView;
import pl.torvavik.os.android.activities.IActivityLayout;
import pl.torvavik.os.android.ads.base.interfaces.IReward;
import pl.torvavik.os.android.ads.cepheus.RewardWrapper;
import pl.torvavik.os.android.ads.cepheus.tests.SimpleUnityListener;
import pl.torvavik.os.android.ads.cepheus.tests.TestFyberRequestCallback;
import pl.torvavik.os.android.ads.cepheus.tests.TestVunglePubEventListener;
import pl.torvavik.os.android.ads.fb.UtilsFb;
import pl.torvavik.os.android.ads.flury.FluryAgentListener;
import pl.torvavik.os.android.ads.heyzap.HeyZapStatusListener;
import pl.torvavik.os.android.ads.inad.InAdOfferWallListener;
import pl.torvavik.os.android.ads.rewarded.IOnRewardedVideoCallbacks;
import pl.torvavik.os.android.ads.rewarded.OnRewardedVideoCallbacks;
import pl.torvavik.os.android.ads.tapjoy.TapJoyAppStateListener;
import pl.torvavik.os.android.ads.tapjoy.TapJoyListener;
import pl.torvavik.os.android.ads.tapjoy.TapOfferWallListener;
import pl.torvavik.os.android.events.EventSender;
import pl.torvavik.os.android.threads.WorkerRunnable;
import pl.torvavik.os.android.threads.WorkerThreadHolder;
import pl.torvavik.os.client.SessionManager2;
import pl.torvavik.os.client.User2;
import pl.torvavik.os.settings.AppConfig;
import pl.torvavik.projects.android.datezone.dao.usr.User;
import pl.torvavik.projects.android.datezone.uncleaned.listcontracts.AppSessionListener;
import pl.torvavik.projects.android.datezone.uncleaned.listcontracts.SessionAwareListener;
import pl.torvavik.projects.android.datezone.usermgm.SessionManager;

public class AnAdsCommon extends AnAds {

    private final static String NONE_EVENT = "action not set";

    /**
     * Thread name prefix for the two init workers; the app-context worker appends 1 and the
     * activity worker appends 2, giving "ANADS-INITIALIZATION-THREAD1" and
     * "ANADS-INITIALIZATION-THREAD2".
     */
    private final static String ANADS_INITIALIZATION_THREAD = "ANADS-INITIALIZATION-THREAD";

    protected static final String START_APP_EXIT_AD_ID = "exit_ad";

    /**
     * Shared instance. getInstance replaces it when it is null or when its weakly held context has
     * been collected, so state kept in the old instance (cached interstitials, enabled list,
     * listeners) is lost on replacement.
     */
    @Nullable
    private static AnAdsCommon _anAdsCommonInstance;

    /**
     * Cached interstitials, one per MoPub unit key: this one for "mopub_i1p", _interstitialAd_2
     * for "mopub_i2p" and _interstitialAd_n1 for "mopub_nrw1p". Each is rebuilt when a different
     * activity asks for it or a forced reload is requested.
     */
    private MoPubInterstitial _interstitialAd_1;

    private MoPubInterstitial _interstitialAd_2;

    private MoPubInterstitial _interstitialAd_n1;

    /**
     * Event reporter read through getEventsInterface; it can be null, so each send below is
     * wrapped in a null check.
     */
    EventSender _eventInterface;

    /**
     * Names of SDKs allowed to initialize. It stays null until setEnabledAdsSDKSafe receives a
     * non-null array, and while null the default _sdkAdNetworkList is used in its place.
     */
    private String[] _enabledAdsSDK;

    /**
     * binding with event reporter
     *
     * @return
     */
    @Override
    public EventSender getEventsInterface() {
        return _eventInterface;
    }

    /**
     * logger
     *
     * @return
     */
    protected static Logger getLogger() {
        // Uses the shared root logger rather than a per-class logger, so log level checks such as
        // isDebugEnabled here follow the root configuration.
        return RootLogger.get().getRootLogger();
    }

    /**
     * Static, so it is shared across instances; getInstance sets it to true when it creates an
     * instance and nothing in this class sets it back to false.
     */
    private static boolean isInitialized = false;

    /**
     * is initialized
     *
     * @return
     */
    @Override
    public boolean isInitialized() {
        return isInitialized;
    }

    // ApplicationContext reference
    @NonNull
    private final WeakReference<Context> _appContextRef;

    /***
     * gets application context
     *
     * @return
     */
    @Nullable
    public Context getAppContext() {
        // The reference is weak so the context can be collected; after that this returns null,
        // which is what makes getInstance build a fresh instance.
        return _appContextRef != null ? _appContextRef.get() : null;
    }

    /**
     * Only bundles whose "category" equals "AccountingEvent" are acted on; every such event is
     * tracked in Tapjoy and some actions also open or close the Tapjoy session. Bundles with any
     * other or missing category are ignored.
     */
    @Override
    public void forwardEvent(Bundle eventBundle) {
        String category = eventBundle.getString("category", null);
        if (category != null && category.equals("AccountingEvent")) {
            String action = eventBundle.getString("action", null);
            String label = eventBundle.getString("label", null);
            Bundle userBundle = eventBundle.getBundle("userprop");
            // Falls back to "login_unset" both when the "userprop" bundle is absent and when it
            // lacks "user_login".
            String login = userBundle != null ? userBundle.getString("user_login", "login_unset") : "login_unset";
            // Tracking happens before the session switch, so an "Account-AppExit" event is
            // recorded and only then is the session ended.
            Tapjoy.trackEvent(category, action, login, label);
            // A switch on a null String throws NullPointerException, so a missing action is mapped
            // to the empty string and simply matches no case.
            switch (action != null ? action : "") {
                // AppOpen and LoggedIn start a Tapjoy session, LoggedOut and AppExit end it; any
                // other action such as "Account-Purchase" is only tracked.
                case "Account-AppOpen":
                case "Account-LoggedIn":
                    Tapjoy.startSession();
                    break;
                case "Account-LoggedOut":
                case "Account-AppExit":
                    Tapjoy.endSession();
                    break;
            }
        }
    }

    /**
     * Rejects a null context with UnsupportedOperationException. It keeps the application context
     * when one is available, otherwise the given context, so an Activity passed in is normally not
     * the object retained.
     */
    protected AnAdsCommon(@android.support.annotation.NonNull Context context) throws UnsupportedOperationException {
        if (context == null) {
            throw new UnsupportedOperationException("Can't create instance as context null!");
        }
        // getApplicationContext can return null for some contexts, which is why the given context
        // is kept as the fallback.
        Context appContext = context.getApplicationContext();
        _appContextRef = new WeakReference<>((appContext != null ? appContext : context));
    }

    private boolean _enabledLocation = true;

    /**
     * Name-to-Runnable maps filled once on the init worker threads, only while empty. Keys must
     * match entries of the enabled list exactly, for example "TapJoy" or "FacebookAudNet", or the
     * runnable is never posted.
     */
    Map<String, Runnable> _initializeWithApp = new HashMap<>();

    Map<String, Runnable> _initializeWithAppHandler = new HashMap<>();

    Map<String, Runnable> _initializeWithActivityViaHandler = new HashMap<>();

    /**
     * True by default and not changed in this class; the AOL initializer passes it to
     * MMSDK.setLocationEnabled.
     */
    public boolean isEnabledLocation() {
        return _enabledLocation;
    }


    /**
     * Delegates with a null context, which the other constructor rejects, so this constructor
     * cannot produce an instance.
     */
    private AnAdsCommon() {
        this(null);
    }

    /**
     * Creation and replacement happen under the class lock, so concurrent first calls create only
     * one instance; the instance is recreated when absent or when its context reference has been
     * cleared.
     */
    @android.support.annotation.NonNull
    public static AnAdsCommon getInstance(Context context) throws UnsupportedOperationException {
        synchronized (AnAdsCommon.class) {
            if (_anAdsCommonInstance == null || _anAdsCommonInstance.getAppContext() == null) {
                _anAdsCommonInstance = new AnAdsCommon(context);
                isInitialized = true;
            }
            return _anAdsCommonInstance;
        }
    }

    @android.support.annotation.Nullable
    public static AnAdsCommon peekInstance() {
        // Reads the field without the lock and without creating anything, so it can return null or
        // an instance whose context is already gone.
        return _anAdsCommonInstance;
    }


    /**
     * Finds which cached interstitial the unit id belongs to by comparing it with the MoPub unit
     * ids in the order "mopub_nrw1p", "mopub_i2p", "mopub_i1p", then destroys it and clears the
     * field. An unknown or null unit id throws inside the try, which the catch turns into an
     * "AdvertException" event plus a warning.
     */
    @Override
    public <A extends IActivity> void destroyInterstitial(
            A activity, String adUnitId) {
        try {
            if (adUnitId.equals(getDelegateSafe().getMoPubUnit("mopub_nrw1p"))) {
                if (_interstitialAd_n1 != null) {
                    _interstitialAd_n1.destroy();
                    _interstitialAd_n1 = null;
                }
            } else if (adUnitId.equals(getDelegateSafe().getMoPubUnit("mopub_i2p"))) {
                if (_interstitialAd_2 != null) {
                    _interstitialAd_2.destroy();
                    _interstitialAd_2 = null;
                }
            } else if (adUnitId.equals(getDelegateSafe().getMoPubUnit("mopub_i1p"))) {
                if (_interstitialAd_1 != null) {
                    _interstitialAd_1.destroy();
                    _interstitialAd_1 = null;
                }
            } else {
                throw new UnsupportedOperationException("Wrong UNIT ID was passed: " + adUnitId);
            }
        } catch (Throwable t) {
            // The nested try keeps a failure while reporting from escaping; the original throwable
            // is still logged afterwards.
            try {
                EventSender eventsInterface = getEventsInterface();
                if (eventsInterface != null) {
                    eventsInterface.sendAdvertEventNoUserNoNetwork("AdvertException", adUnitId);
                }
            } catch (Exception ex) {
                getLogger().error("While try send event {}", ex.getMessage());
            }
            getLogger().warn(t.getMessage());
        }
    }


    /**
     * Maps the unit id to its cache field and returns the cached or newly built interstitial. An
     * unknown unit id is not caught here and propagates to the caller. The cast to Activity means
     * the IActivity passed in must itself be an Activity, and the reuse check compares MoPub's
     * stored activity with that same object.
     */
    private <A extends IActivity> MoPubInterstitial createInterstitialAds(
            A activity, String adUnitId, boolean force) {
        MoPubInterstitial interstitialAd;
        if (adUnitId.equals(getDelegateSafe().getMoPubUnit("mopub_nrw1p"))) {
            // A cached interstitial is reused unless there is none, it was created for a different
            // activity, or force is set. On replacement, the old instance is destroyed first.
            if (_interstitialAd_n1 == null
                    || !_interstitialAd_n1.getActivity().equals(activity)
                    || force) {
                if (_interstitialAd_n1 != null) {
                    _interstitialAd_n1.destroy(); // another ad requires whole init
                }
                _interstitialAd_n1 = new MoPubInterstitial(
                        (android.app.Activity) activity, adUnitId);
            }
            interstitialAd = _interstitialAd_n1;
        } else if (adUnitId.equals(getDelegateSafe().getMoPubUnit("mopub_i2p"))) {
            if (_interstitialAd_2 == null
                    || !_interstitialAd_2.getActivity().equals(activity)
                    || force) {
                if (_interstitialAd_2 != null) {
                    _interstitialAd_2.destroy(); // another ad requires whole init
                }
                _interstitialAd_2 = new MoPubInterstitial(
                        (android.app.Activity) activity, adUnitId);
            }
            interstitialAd = _interstitialAd_2;
        } else if (adUnitId.equals(getDelegateSafe().getMoPubUnit("mopub_i1p"))) {
            if (_interstitialAd_1 == null
                    || !_interstitialAd_1.getActivity().equals(activity)
                    || force) {
                if (_interstitialAd_1 != null) {
                    _interstitialAd_1.destroy(); // another ad requires whole init
                }
                _interstitialAd_1 = new MoPubInterstitial(
                        (android.app.Activity) activity, adUnitId);
            }
            interstitialAd = _interstitialAd_1;
        } else {
            // Callers of this method wrap it in their own catch, which reports the failure as an
            // "AdvertException" event.
            throw new UnsupportedOperationException("Wrong UNIT ID was passed: " + adUnitId);
        }
        return interstitialAd;
    }

    /**
     * With forceAsNew true a fresh interstitial is built and load() starts a first load; with
     * false the cached one is kept when the same activity asks and forceRefresh() reloads it. The
     * cache field already refers to the returned object.
     */
    public <A extends IActivity> MoPubInterstitial requestNewInterstitialAds(
            A activity, String adUnitId, boolean forceAsNew) {
        MoPubInterstitial ad = createInterstitialAds(activity, adUnitId, forceAsNew);
        if (forceAsNew) {
            ad.load();
        } else {
            ad.forceRefresh();
        }
        getLogger().info("ADVERT REQUESTED - TYPE INTERSTITIAL - FOR UNIT ID: {}", adUnitId);
        return ad;
    }

    /**
     * Shows the cached interstitial only if it reports ready, then always asks for a refreshed one
     * for the next call. A first call with nothing loaded therefore only starts loading, and a
     * later call shows the ad once it is ready.
     */
    @Override
    public <A extends IActivity> void showInterstitialAds(A activity, String adUnitId) {
        try {
            if (adUnitId.equals(getDelegateSafe().getMoPubUnit("mopub_nrw1p"))) {
                if (_interstitialAd_n1 != null && _interstitialAd_n1.isReady()) {
                    _interstitialAd_n1.show();
                }
                // Reassigning the field keeps it pointing at the object requestNewInterstitialAds
                // returned, which is the same cached instance unless the activity changed.
                _interstitialAd_n1 = requestNewInterstitialAds(activity, adUnitId, false);
            } else if (adUnitId.equals(getDelegateSafe().getMoPubUnit("mopub_i2p"))) {
                if (_interstitialAd_2 != null && _interstitialAd_2.isReady()) {
                    _interstitialAd_2.show();
                }
                _interstitialAd_2 = requestNewInterstitialAds(activity, adUnitId, false);
            } else if (adUnitId.equals(getDelegateSafe().getMoPubUnit("mopub_i1p"))) {
                if (_interstitialAd_1 != null && _interstitialAd_1.isReady()) {
                    _interstitialAd_1.show();
                }
                _interstitialAd_1 = requestNewInterstitialAds(activity, adUnitId, false);
            } else {
                throw new UnsupportedOperationException("Wrong UNIT ID was passed: " + adUnitId);
            }

        } catch (Throwable t) {
            try {
                EventSender eventsInterface = getEventsInterface();
                if (eventsInterface != null) {
                    eventsInterface.sendAdvertEventNoUserNoNetwork("AdvertException", adUnitId);
                }
            } catch (Exception ex) {
                getLogger().error("While try o send event {}", ex.getMessage());
            }
            getLogger().error("ADVERT EXCEPTION! {}", t.getMessage());
        }
    }

    /**
     * Loads a fresh interstitial and shows it as soon as it loads. It does nothing when a
     * logged-in user has ads switched off or the activation advert packet is still valid. The
     * listener that shows the ad is attached only when the new instance has none.
     */
    @Override
    public <A extends IActivity> void loadAndShowInterstitialAds(final A activity, String adUnitId) {
        try {
            SessionManager2 sessionManager = activity.getSessionManager();
            // With no session manager the ad checks are skipped and the ad is requested for
            // everyone.
            if (sessionManager != null) {
                User2 currentUser = sessionManager.getCurrentUser();
                // Assumes getCurrentUser is non-null; a null user throws here and is reported by
                // the outer catch as an "AdvertException".
                boolean hideAds = currentUser.getSession().isLoggedIn() && !currentUser.showAds();
                if (hideAds || sessionManager.isAppActivationAdvertPacketValid()) {
                    return;
                }
            }
            MoPubInterstitial ad = requestNewInterstitialAds(activity, adUnitId, true);
            // The load started by requestNewInterstitialAds just before this point runs
            // asynchronously, and its callbacks go to the listener attached below.
            MoPubInterstitial.InterstitialAdListener listener = ad != null ? ad.getInterstitialAdListener() : null;
            if (ad != null && listener == null) {
                listener = new MoPubInterstitial.InterstitialAdListener() {

                    @Override
                    public void onInterstitialLoaded(MoPubInterstitial mopubInterstitial) {
                        if (activity != null && mopubInterstitial != null) {
                            // The network name is read from MoPub's private inner view
                            // "mInterstitialView" through ReflectionsBase, because
                            // getAdNetworkTypeFromMoPubView inspects a MoPubView.
                            MoPubInterstitial.MoPubInterstitialView iAdView =
                                    ReflectionsBase.get(mopubInterstitial,
                                            "mInterstitialView");
                            String netName = getAdNetworkTypeFromMoPubView(iAdView);
                            getLogger().info("ADVERT INTERSTITIAL LOADED {}", netName);

                            // Showing touches views, which Android allows only on the main thread,
                            // so the show is posted with runOnUiThread instead of being called
                            // from the load callback directly.
                            activity.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    mopubInterstitial.show();
                                }
                            });

                        }
                    }

                    @Override
                    public void onInterstitialFailed(
                            MoPubInterstitial mopubInterstitial, MoPubErrorCode errorCode) {
                        if (mopubInterstitial != null) {
                            MoPubInterstitial.MoPubInterstitialView iAdView =
                                    ReflectionsBase.get(mopubInterstitial,
                                            "mInterstitialView");
                            String netName = getAdNetworkTypeFromMoPubView(iAdView);
                            getLogger().info("ADVERT  INTERSTITIAL LOAD FAILED - networkName: {} errorCode: {}", netName,
                                    ((errorCode != null) ? errorCode.toString() : null));
                            // Callbacks run after this method has returned, so the surrounding
                            // try/catch does not cover exceptions thrown inside them.
                            EventSender eventsInterface = getEventsInterface();
                            if (eventsInterface != null) {
                                // The user label is the current user's toString(), or
                                // "login_unset" when there is no activity.
                                eventsInterface.sendAdvertEventUser("AdvertLoadFailed",
                                        "AdvertInterstitial", netName, (activity != null
                                                ? activity.getSessionManager().getCurrentUser().toString()
                                                : "login_unset"));
                            }
                        }
                    }

                    @Override
                    public void onInterstitialShown(MoPubInterstitial mopubInterstitial) {
                        if (mopubInterstitial != null) {
                            MoPubInterstitial.MoPubInterstitialView iAdView =
                                    ReflectionsBase.get(mopubInterstitial,
                                            "mInterstitialView");
                            String netName = getAdNetworkTypeFromMoPubView(iAdView);
                            getLogger().info("ADVERT INTERSTITIAL SHOWN: {}", netName);
                            EventSender eventsInterface = getEventsInterface();
                            if (eventsInterface != null) {
                                eventsInterface.sendAdvertEventUser("AdvertLoaded",
                                        "AdvertInterstitial", netName, (activity != null
                                                ? activity.getSessionManager().getCurrentUser().toString()
                                                : "login_unset"));
                            }
                        }
                    }

                    @Override
                    public void onInterstitialClicked(MoPubInterstitial mopubInterstitial) {
                        String networkName = null;
                        if (mopubInterstitial != null) {
                            MoPubInterstitial.MoPubInterstitialView iAdView =
                                    ReflectionsBase.get(mopubInterstitial,
                                            "mInterstitialView");
                            networkName = getAdNetworkTypeFromMoPubView(iAdView);
                            getLogger().info("ADVERT  INTERSTITIAL CLICKED: {}", networkName);
                            EventSender eventsInterface = getEventsInterface();
                            if (eventsInterface != null) {
                                eventsInterface.sendAdvertEventUser("AdvertOpened",
                                        "AdvertInterstitial", networkName, (activity != null
                                                ? activity.getSessionManager().getCurrentUser().toString()
                                                : "login_unset"));
                            }
                            // Besides the "AdvertOpened" event, a click records an "adClicked"
                            // gathering action on the user's virtual currency account.
                            if (activity != null) {
                                activity.getSessionManager()
                                        .getCurrentUser()
                                        .getVirtualCurrencyAccount()
                                        .addGatheringAction("adClicked");
                            }
                        }
                    }

                    @Override
                    public void onInterstitialDismissed(MoPubInterstitial mopubInterstitial) {
                        String networkName = null;
                        if (mopubInterstitial != null) {
                            MoPubInterstitial.MoPubInterstitialView iAdView =
                                    ReflectionsBase.get(mopubInterstitial,
                                            "mInterstitialView");
                            networkName = getAdNetworkTypeFromMoPubView(iAdView);
                            getLogger().info("ADVERT INTERSTITIAL DISMISSED: {}", networkName);
                            EventSender eventsInterface = getEventsInterface();
                            if (eventsInterface != null) {
                                eventsInterface.sendAdvertEventUser("AdvertDismissed",
                                        "AdvertInterstitial", networkName, (activity != null
                                                ? activity.getSessionManager().getCurrentUser().toString()
                                                : "login_unset"));
                            }
                        }
                    }
                };

                ad.setInterstitialAdListener(listener);
            }
        } catch (Throwable t) {
            try {
                EventSender eventsInterface = getEventsInterface();
                if (eventsInterface != null) {
                    eventsInterface.sendAdvertEventNoUserNoNetwork("AdvertException", adUnitId);
                }
            } catch (Exception ex) {
                getLogger().error("While try o send event {}", ex.getMessage());
            }
            getLogger().error("ADVERT EXCEPTION! {}", t.getMessage());
        }
    }

    /**
     * Convenience overload: no MoPub request parameters and no callbacks.
     */
    @Override
    @SuppressWarnings("unused")
    public <A extends IActivity> void loadRewardedVideo(final A activity, String rewardedUnitId,
                                                        boolean autoPlay) {
        loadRewardedVideo(activity, rewardedUnitId, null, autoPlay, null);
    }

    /**
     * Overload that keeps the caller's callbacks but sends no MoPub request parameters.
     */
    @Override
    @SuppressWarnings("unused")
    public <R extends IReward, A extends IActivity> void loadRewardedVideo(final A activity, String rewardedUnitId,
                                                                           boolean autoPlay, final IOnRewardedVideoCallbacks<R> rewardedVideoCallbacks) {
        loadRewardedVideo(activity, rewardedUnitId, null, autoPlay, rewardedVideoCallbacks);
    }


    /**
     * @param activity
     * @param rewardedUnitId
     * @param params
     * @param autoPlay
     * @param rewardedVideoCallbacks
     * @param <A>
     */
    @SuppressWarnings("unused")
    public <R extends IReward, A extends IActivity> void loadRewardedVideo(final A activity, String rewardedUnitId,
                                                                           MoPubRewardedVideoManager.RequestParameters params,
                                                                           boolean autoPlay,
                                                                           final IOnRewardedVideoCallbacks<R> rewardedVideoCallbacks) {
        // Builds mediation settings, starts the MoPub rewarded video manager on first use,
        // requests the video and installs a listener that reports every stage as events and
        // forwards failure, close and reward to the callbacks. With autoPlay set, the video plays
        // as soon as it has loaded.
        try {
            // Needs a session manager with a current user and a virtual currency account; if any
            // link is missing this throws and the catch reports an "AdvertException" event.
            MediationSettings[] mediationSettings = getMediationSettings(activity.getSessionManager());
            MoPubRewardedVideoManager rewardedVideoManager = getRewardedVideoManager();
            // The manager's static instance is null until init has run, so this check makes init
            // happen only on the first load.
            if (rewardedVideoManager == null) {
                MoPubRewardedVideoManager.init(activity.getActivity(), mediationSettings);
                rewardedVideoManager = getRewardedVideoManager();
                // The load timeout override is applied only right after init, on the newly created
                // manager.
                ReflectionsBase.set(rewardedVideoManager, "DEFAULT_LOAD_TIMEOUT", 10000);
            }
            // params may be null, as the shorter overloads pass it.
            MoPubRewardedVideoManager.loadVideo(rewardedUnitId, params, mediationSettings);
            // setVideoListener is static and replaces any earlier listener, so the autoPlay flag
            // and callbacks of the most recent call handle events for every unit, including videos
            // requested by earlier calls.
            MoPubRewardedVideoManager.setVideoListener(new MoPubRewardedVideoListener() {
                @Override
                public void onRewardedVideoLoadSuccess(@android.support.annotation.NonNull String s) {
                    // Plays a rewarded video when the video completes loading.
                    if (s != null && autoPlay && MoPubRewardedVideoManager.hasVideo(s)) {
                        MoPubRewardedVideoManager.showVideo(s);
                    }
                }

                @Override
                public void onRewardedVideoLoadFailure(@android.support.annotation.NonNull String s,
                                                       @android.support.annotation.NonNull MoPubErrorCode error) {
                    getLogger().error("REWARDED ADVERT LOAD FAILURE WITH ERROR {} for adUnitId {}",
                            (error != null ? error.toString() : "null"), s);
                    EventSender eventsInterface = getEventsInterface();
                    if (eventsInterface != null) {
                        eventsInterface.sendAdvertEventNoUser("AdvertLoadFailure",
                                "rewardedVideo", s);
                    }
                    if (rewardedVideoCallbacks != null) {
                        // Failures are reported to the callbacks as no fill, together with the
                        // MoPub error code.
                        rewardedVideoCallbacks.onRewardedVideoFailed(OnRewardedVideoCallbacks.toError(
                                OnRewardedVideoCallbacks.ERROR_NO_FILL, error));
                    }

                }

                @Override
                public void onRewardedVideoStarted(@android.support.annotation.NonNull String s) {
                    getLogger().info("REWARDED ADVERT PLAYBACK STARTED for adUnitId {}", s);
                    EventSender eventsInterface = getEventsInterface();
                    if (eventsInterface != null) {
                        eventsInterface.sendAdvertEventNoUser("AdvertStarted",
                                "rewardedVideo", s);
                    }
                }

                @Override
                public void onRewardedVideoPlaybackError(@android.support.annotation.NonNull String s,
                                                         @android.support.annotation.NonNull MoPubErrorCode error) {
                    getLogger().error("REWARDED ADVERT PLAYBACK ERROR {} for adUnitId {}",
                            (error != null ? error.toString() : "null"), s);
                    EventSender eventsInterface = getEventsInterface();
                    if (eventsInterface != null) {
                        eventsInterface.sendAdvertEventNoUser("AdvertPlaybackError",
                                "rewardedVideo", s);
                    }
                }

                @Override
                public void onRewardedVideoClicked(@android.support.annotation.NonNull String s) {
                    getRewardedVideoManager();
                    EventSender eventsInterface = getEventsInterface();
                    if (eventsInterface != null) {
                        eventsInterface.sendAdvertEventNoUser("AdvertOpened",
                                "rewardedVideo", s);
                    }

                }

                @Override
                public void onRewardedVideoClosed(@android.support.annotation.NonNull String s) {
                    getRewardedVideoManager();
                    EventSender eventsInterface = getEventsInterface();
                    if (eventsInterface != null) {
                        eventsInterface.sendAdvertEventNoUser("AdvertDismissed",
                                "rewardedVideo", s);
                    }
                    // Closing reports finish to the callbacks; the reward itself arrives
                    // separately through onRewardedVideoCompleted.
                    if (rewardedVideoCallbacks != null) {
                        rewardedVideoCallbacks.onRewardedVideoFinished();
                    }

                }

                // Sends one "AdvertComplete" event per unit in the set, for example two events for
                // the set {"u1", "u2"}, then one grant event whose name depends on isSuccessful,
                // and finally hands the wrapped reward to the callbacks.
                @Override
                public void onRewardedVideoCompleted(@android.support.annotation.NonNull Set<String> set,
                                                     @android.support.annotation.NonNull MoPubReward mopubReward) {
                    // 1. ADVERT
                    if (set != null) {
                        for (String adUnitId : set) {
                            getRewardedVideoManager();
                            EventSender eventsInterface = getEventsInterface();
                            if (eventsInterface != null) {
                                eventsInterface.sendAdvertEventNoUser("AdvertComplete",
                                        "rewardedVideo", adUnitId);
                            }
                        }
                    }
                    // 2. REWARD
                    if (mopubReward != null) {
                        String networkLabel = mopubReward.getLabel();
                        boolean success = mopubReward.isSuccessful();
                        // Runs after the load call has returned, so an exception from this chain
                        // is not caught by the surrounding try and reaches MoPub's callback
                        // caller.
                        String userName = activity.getSessionManager()
                                .getCurrentUser()
                                .getVirtualCurrencyAccount()
                                .getUserName();
                        getLogger().info("REWARDED ADVERT {} for user {}",
                                (success ? "AdvertRewardGrantedSuccess" : "AdvertRewardGrantedFailed"), userName);
                        EventSender eventsInterface = getEventsInterface();
                        if (eventsInterface != null) {
                            eventsInterface.sendAdvertEventUser((success ? "AdvertRewardGrantedSuccess" : "AdvertRewardGrantedFailed"),
                                    "rewardedVideo", networkLabel, userName);
                        }
                    }
                    // The wrapper is built and passed on even when mopubReward is null, so
                    // callbacks must handle a wrapper around no reward.
                    IReward reward = new RewardWrapper<>(mopubReward);
                    if (rewardedVideoCallbacks != null) {
                        rewardedVideoCallbacks.onRewardGranted(reward);
                    }
                }
            });
        } catch (Throwable t) {
            // Load failures thrown synchronously land here and are reported with "rewardedVideo"
            // as the label instead of a unit id.
            try {
                EventSender eventsInterface = getEventsInterface();
                if (eventsInterface != null) {
                    eventsInterface.sendAdvertEventNoUserNoNetwork("AdvertException", "rewardedVideo");
                }
            } catch (Exception ex) {
                getLogger().error("While try to send event {}", ex.getMessage());
            }
            getLogger().warn(t.getMessage());
        }
    }

    /**
     * gets the static MoPub rewarded video manager instance via reflection
     *
     * @return
     */
    @SuppressWarnings("unused")
    protected MoPubRewardedVideoManager getRewardedVideoManager() {
        // Reads MoPub's private static field "sInstance"; a null result means
        // MoPubRewardedVideoManager.init has not run yet.
        return ReflectionsBase.getStaticSelf(MoPubRewardedVideoManager.class, "sInstance");
    }

    protected void getRewardedVideoData() {

    }


    /**
     * Returns a single-entry array with Vungle mediation settings: the user id is the virtual
     * currency account's user name and the cancel dialog title is the localized cancel_text string
     * followed by ByteSymbols.QUESTION_STRING.
     */
    private MediationSettings[] getMediationSettings(final SessionManager2 sessionManager
    ) {
        final String userName = sessionManager
                .getCurrentUser().getVirtualCurrencyAccount().getUserName();

        List<MediationSettings> setList = new ArrayList<>();
        setList.add(new VungleRewardedVideo.VungleMediationSettings.Builder().withUserId(userName)
                .withCancelDialogTitle(sessionManager.getAppContext().getResources()
                        .getString(pl.torvavik.os.android.ads.R.string.cancel_text) +
                        pl.torvavik.base.common.constrains.constants.ByteSymbols.QUESTION_STRING)
                .build());
        MediationSettings[] settings = setList.toArray(new MediationSettings[setList.size()]);
        return settings;
    }

    /**
     * A null parent view selects the header banner in includeAndGetBannerAddView.
     */
    @Override
    @SuppressWarnings("unused")
    public <A extends IActivity> void includeBannerAddView(A iActivity, final String addName) {
        includeBannerAddView(iActivity, addName, null);
    }

    @Override
    public <A extends IActivity> void includeBannerAddView(A iActivity, final String addName, ViewGroup parentView) {
        includeAndGetBannerAddView(iActivity, addName, parentView);
    }

    @Override
    @SuppressWarnings("unused")
    public <A extends IActivity> View includeAndGetBannerAddView(A iActivity, final String addName, ViewGroup parentView) {
        try {
            SessionManager2 sessionManager = iActivity.getSessionManager();
            final User2 usr = sessionManager.getCurrentUser();
            boolean addAdBanner;
            // Precedence makes this (loggedIn && showAds) || !packetValid. A logged-out user with
            // an invalid packet gets a banner; a logged-out user with a valid packet does not; a
            // logged-in user with ads on always does.
            addAdBanner = usr.getSession().isLoggedIn() && usr.showAds() ||
                    !sessionManager.isAppActivationAdvertPacketValid();
            if (addAdBanner) {
                // Only activities extending ActivityWithMainView have the header and footer slots;
                // for any other activity advertView stays null and nothing is loaded.
                final ActivityWithMainView iMainViewActivity =
                        (ActivityWithMainView.class.isAssignableFrom(iActivity.getClass())
                                ? (ActivityWithMainView) iActivity : null);
                IActivityLayout iMainView = (iMainViewActivity != null ? iMainViewActivity.getMainView() : null);
                final MoPubView advertView = (iMainViewActivity != null ? parentView == null ? iMainView.getAdvertHeaderView() :
                        iMainView.getAdvertFooterView(parentView) : null);
                if (advertView != null) {
                    // The unit id and listener must be set before loadAd, because the callbacks
                    // below report the result of that load.
                    advertView.setAdUnitId(addName);
                    advertView.setBannerAdListener(new MoPubView.BannerAdListener() {
                        @Override
                        public void onBannerLoaded(MoPubView banner) {
                            // The banner becomes visible only once an ad has loaded, so a failed
                            // load leaves the slot at its earlier visibility.
                            advertView.setVisibility(View.VISIBLE);
                            String networkName = getAdNetworkTypeFromMoPubView(banner);
                            getLogger().info("ADVERT LOADED: {}", networkName);
                            EventSender eventsInterface = getEventsInterface();
                            if (eventsInterface != null) {
                                eventsInterface.sendAdvertEventNoUser("AdvertLoaded",
                                        "AdvertBanner", networkName);
                            }
                        }

                        @Override
                        public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
                            String networkName = getAdNetworkTypeFromMoPubView(banner);
                            getLogger().info("ADVERT LOAD FAILED - networkName: {} errorCode: {}", networkName,
                                    (errorCode != null ? errorCode.toString() : null));
                            EventSender eventsInterface = getEventsInterface();
                            if (eventsInterface != null) {
                                eventsInterface.sendAdvertEventNoUser("AdvertLoadFailed",
                                        "AdvertBanner", networkName);
                            }

                        }

                        @Override
                        public void onBannerClicked(MoPubView banner) {
                            String networkName = getAdNetworkTypeFromMoPubView(banner);
                            getLogger().info("ADVERT CLICKED: {}", networkName);
                            EventSender eventsInterface = getEventsInterface();
                            if (eventsInterface != null) {
                                // The click event is labelled with the login from the user's base
                                // data, while the interstitial listener uses the user's
                                // toString().
                                eventsInterface.sendAdvertEventUser("AdvertOpened",
                                        "AdvertBanner", networkName,
                                        iActivity.getSessionManager().getCurrentUser().getBaseData().getLogin());
                            }
                            if (iActivity != null) {
                                iActivity.getSessionManager()
                                        .getCurrentUser()
                                        .getVirtualCurrencyAccount()
                                        .addGatheringAction("adClicked");
                            }
                        }

                        @Override
                        public void onBannerExpanded(MoPubView banner) {
                            if (banner != null) {
                                getLogger().trace("BANER EXPANDED " + banner.toString());
                            }
                        }

                        @Override
                        public void onBannerCollapsed(MoPubView banner) {
                            if (banner != null) {
                                getLogger().trace("BANER COLLAPSED " + banner.toString());
                            }
                        }
                    });
                    advertView.loadAd();
                    EventSender eventsInterface = getEventsInterface();
                    if (eventsInterface != null) {
                        // "AdvertRequested" is sent right after loadAd is called, before any load
                        // result is known.
                        eventsInterface.sendAdvertEventNoUserNoNetwork("AdvertRequested",
                                "AdvertBanner");
                    }
                }
                // The view is returned immediately, while the ad is still loading.
                return advertView;
            } else {
                // Hide path: it looks up the same main view but, with a parent, uses the
                // no-argument getAdvertFooterView, which is a different overload from the one used
                // to load the footer.
                final ActivityWithMainView iMainViewActivity =
                        (ActivityWithMainView.class.isAssignableFrom(iActivity.getClass())
                                ? (ActivityWithMainView) iActivity : null);
                IActivityLayout iMainView = (iMainViewActivity != null ? iMainViewActivity.getMainView() : null);
                if (iMainView != null) {
                    if (parentView == null) {
                        iMainView.getAdvertHeaderView().setVisibility(View.GONE);
                    } else {
                        MoPubView advertFooterView = iMainView.getAdvertFooterView();
                        if (advertFooterView != null) {
                            advertFooterView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        } catch (Throwable t) {
            try {
                EventSender eventsInterface = getEventsInterface();
                if (eventsInterface != null) {
                    eventsInterface.sendAdvertEventNoUserNoNetwork("AdvertException", "AdvertBanner");
                }
            } catch (Exception ex) {
                getLogger().error("While try to send event {}", ex.getMessage());
            }
            getLogger().warn(t.getMessage());
        }
        // Reached on the hide path and after any caught exception.
        return null;
    }


    /**
     * Reaches the ad response through two private MoPub fields, "mAdViewController" on the view
     * and then "mAdResponse" on the controller; the result is null before a response has arrived.
     */
    private <M extends MoPubView> AdResponse getAdResponseFromMoPubView(M moPubView) {
        final AdViewController avc = ReflectionsBase.get(moPubView,
                "mAdViewController");
        AdResponse adResponse = ReflectionsBase.get(avc, "mAdResponse");
        return adResponse;
    }

    /**
     * For a sub type of "custom" the label comes from determineNetworkType(server extras);
     * otherwise it is network type + ByteSymbols.HYPHEN_STRING + sub type, where the sub type
     * prefers the full ad type over the plain ad type. Network type N and sub type S give "N"
     * hyphen "S"; with no response both parts are null and the label spells "null" twice.
     */
    private <M extends MoPubView> String getAdNetworkTypeFromMoPubView(M banner) {
        AdResponse adResponse = getAdResponseFromMoPubView(banner);
        String networkName = (adResponse != null ? adResponse.getNetworkType() : null);
        String networkSubType = adResponse != null ? adResponse.getFullAdType() : null;
        networkSubType = networkSubType != null ? networkSubType
                : adResponse != null ? adResponse.getAdType() : null;
        Map<String, String> serverExtras = adResponse != null ? adResponse.getServerExtras() : null;
        boolean determined =
                (networkSubType != null) && networkSubType.equals("custom");
        String determinedType = (determined ?
                determineNetworkType(serverExtras) : (networkName
                + pl.torvavik.base.common.constrains.constants.ByteSymbols.HYPHEN_STRING + networkSubType));
        return determinedType;
    }

    private <M extends MoPubView> String getCreativeId(M banner) {
        AdResponse adResponse = getAdResponseFromMoPubView(banner);
        return adResponse != null ? adResponse.getDspCreativeId() : null;
    }

    /**
     * determines the network name from custom event server extras
     *
     * @param serverExtras
     * @return
     */
    String determineNetworkType(Map<String, String> serverExtras) {
        // Picks a network name from custom-event server extras by checking keys in a fixed order
        // and returning the first match; null extras or no matching key give null. Order matters:
        // extras holding both "appId" and an "adUnitID" without "ca-app-pub" give "NativeX", and
        // only an "adUnitID" alone gives "AOL".
        String networkId = null;
        if (serverExtras != null) {
            if (serverExtras.containsKey("adUnitID") && serverExtras.get("adUnitID")
                    .contains("ca-app-pub")) {
                networkId = "AdMob";
            } else if (serverExtras.containsKey("appId")) {
                networkId = "NativeX";
            } else if (serverExtras.containsKey("adUnitID")) {
                networkId = "AOL";
            } else if (serverExtras.containsKey("placement")) {
                networkId = "AerSrv";
            } else if (serverExtras.containsKey("mediaId")) {
                networkId = "RevMob";
            } else if (serverExtras.containsKey("placement_id")) {
                networkId = "FacebookAudNet";
            } else if (serverExtras.containsKey("placementid")) {
                networkId = "InMobi";
            } else if (serverExtras.containsKey("adZoneID")) {
                networkId = "AdCash";
            } else if (serverExtras.containsKey("adSpaceName")) {
                networkId = "Flurry";
            } else if (serverExtras.containsKey("adspaceId") || serverExtras.containsKey("adSpaceId")) {
                networkId = "Smaato";
            } else if (serverExtras.containsKey("AppnextPlacementId")) {
                networkId = "AppNext";
            } else if (serverExtras.containsKey("name")) {
                networkId = "TapJoy";
            }
        }
        return networkId;
    }

    /**
     * Builds a new server-side positioning object on each call.
     */
    protected MoPubNativeAdPositioning.MoPubServerPositioning getNativeAdServerPositioning() {
        MoPubNativeAdPositioning.MoPubServerPositioning adPositioning =
                MoPubNativeAdPositioning.serverPositioning();
        return adPositioning;
    }

    /**
     * Wraps the list adapter so MoPub can insert native ads at the given positions; the renderer
     * is registered before the adapter is handed out.
     */
    private MoPubAdAdapter createMoPubAdapter(
            Activity activity, Adapter adapter,
            MoPubNativeAdPositioning.MoPubServerPositioning adPositioning,
            MoPubStaticNativeAdRenderer renderer) {
        MoPubAdAdapter moPubAdAdapter = new MoPubAdAdapter(activity, adapter, adPositioning);
        moPubAdAdapter.registerAdRenderer(renderer);
        return moPubAdAdapter;
    }

    @SuppressWarnings("unused")
    protected EnumSet<RequestParameters.NativeAdAsset> getNativeAssetsRequest(String keywords) {
        EnumSet<RequestParameters.NativeAdAsset> desiredAssets = EnumSet.of(
                RequestParameters.NativeAdAsset.TITLE,
                RequestParameters.NativeAdAsset.TEXT,
                RequestParameters.NativeAdAsset.MAIN_IMAGE
        );
        new RequestParameters.Builder().keywords(keywords)
                .desiredAssets(desiredAssets).build();
        return desiredAssets;
    }


    /**
     * initializes all Ads
     *
     * @param application
     */
    public void initializeAds(Application application) {
        try {
            initializeAddsWithAppContext(application);
        } catch (Throwable t) {
            getLogger().error("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
            getLogger().error("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
            getLogger().error(t.getMessage());
            getLogger().error("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
            t.printStackTrace();
            getLogger().error("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
            getLogger().error("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        }
    }

    /**
     * Starts worker thread "ANADS-INITIALIZATION-THREAD1" that fills the app-context maps on its
     * first pass, posts the runnable of each enabled SDK, and then pauses whenever its post queue
     * is empty. Runnables from _initializeWithApp go through postNoCallBack and those from
     * _initializeWithAppHandler through postRunNoCallBack. Each call creates a new worker that
     * posts the enabled runnables again.
     */
    public void initializeAddsWithAppContext(final Context appContext) {
        {
            // redefine to allow some order
            WorkerHandlerThread ads = new WorkerHandlerThread(ANADS_INITIALIZATION_THREAD + 1) {
                // Marks that this worker has posted its runnables, so later doWork passes only
                // check the queue and pause.
                public boolean _done = false;

                @Override
                protected void doWork() throws InterruptedException {
                    if (_done) {
                        if (isPostPollEmpty()) {
                            AnAdsCommon.getLogger().debug("{} pausing on empty pool...", Thread.currentThread().getName());
                            pauseAction();
                        }
                    } else {
                        // The maps are filled only while empty, so the runnables keep the context
                        // of the first call even if later calls pass another one.
                        if (_initializeWithApp != null && _initializeWithApp.isEmpty()) {
                            if (isStrictDebugEnabled()) {
                                AnAdsCommon.getLogger().debug("{} with [APP] context adding runnables {} for [POSTER]...",
                                        Thread.currentThread().getName());
                            }
                            Context applicationContext = appContext;
                            // Keys must match names in the enabled list; "AOL" maps to the MM
                            // initializer and "FacebookAudNet" to the UtilsFb runnable.
                            _initializeWithApp.put("TapJoy", initializeTapJoyRunnable(applicationContext));
                            _initializeWithApp.put("AppLovin", initializeAppLovinRunnable(applicationContext));
                            _initializeWithApp.put("AdMob", initializeAdMobRunnable(applicationContext));
                            _initializeWithApp.put("FacebookAudNet",
                                    UtilsFb.initializeFBAudienceSdkRunnable(applicationContext, getDelegateSafe()));
                            _initializeWithApp.put("AOL", initializeMMRunnable(applicationContext));
                            _initializeWithApp.put("Flurry", initializeFlurryRunnable(applicationContext));
                            _initializeWithApp.put("AirPush", initializeAirPushRunnable(applicationContext));
                            _initializeWithApp.put("AdCash", initializeAdCashRunnable(applicationContext));
                        }
                        if (_initializeWithAppHandler != null && _initializeWithAppHandler.isEmpty()) {
                            if (isStrictDebugEnabled()) {
                                AnAdsCommon.getLogger().debug("{} with [APP] context adding runnables {} for [POSTER HANDLER]...",
                                        Thread.currentThread().getName());
                            }
                            Context applicationContext = appContext;
                            // Vungle is the only SDK posted through the handler variant on this
                            // thread.
                            _initializeWithAppHandler.put("Vungle", initializeVungleRunnable(applicationContext));
                        }
                        if (isStrictDebugEnabled()) {
                            AnAdsCommon.getLogger().debug("{} with [APP] context posting...", Thread.currentThread().getName());
                        }
                        {
                            // Posting follows the order of the enabled list. With the default
                            // list, AdMob, AdCash, AppLovin, FacebookAudNet and Flurry match this
                            // map; MoPub and Tappx match no map and are skipped, and Fyber, HeyZap
                            // and UnityAds are posted by the activity worker instead.
                            for (final String enabledAdsSDK : getEnabledAdsSDKSafe()) {
                                Runnable runnable = _initializeWithApp != null
                                        ? _initializeWithApp.get(enabledAdsSDK) : null;
                                if (runnable != null) {
                                    if (isStrictDebugEnabled()) {
                                        AnAdsCommon.getLogger().debug("{} with [APP] context posting enabled sdk runnable {} [ON POSTER]...",
                                                Thread.currentThread().getName(), runnable.toString());
                                    }
                                    postNoCallBack(runnable);
                                }
                            }
                        }
                        {
                            for (final String enabledAdsSDK : getEnabledAdsSDKSafe()) {
                                Runnable runnable = _initializeWithAppHandler != null
                                        ? _initializeWithAppHandler.get(enabledAdsSDK) : null;
                                if (runnable != null) {
                                    if (isStrictDebugEnabled()) {
                                        AnAdsCommon.getLogger().debug("{} with [APP] context posting enabled sdk runnable {} [ON POSTER HANDLER]...",
                                                Thread.currentThread().getName(), runnable.toString());
                                    }
                                    postRunNoCallBack(runnable);
                                }
                            }
                        }
                        // Set only after everything has been posted, so the pause branch never
                        // runs before the runnables are queued.
                        _done = true;
                    }
                }
            };
            ads.startNotStarted(true);
        }
    }

    /**
     * Same pattern as the app-context worker on "ANADS-INITIALIZATION-THREAD2", for SDKs that need
     * an Activity: InMobi, StartApp, RevMob, UnityAds, HeyZap and Fyber, each posted with
     * postRunNoCallBack when enabled. The map is filled once, so later calls post runnables still
     * bound to the first Activity.
     */
    public <A extends IActivity> void initializeAdsWithActivity(A iActivity
    ) {
        // InMobi and StartApp cast this context back to Activity, so it must be the Activity
        // returned by getActivity().
        final Activity activity = iActivity.getActivity();
        {
            // redefine to allow some order
            WorkerHandlerThread ads = new WorkerHandlerThread(ANADS_INITIALIZATION_THREAD + 2) {
                public boolean _done = false;

                @Override
                protected void doWork() throws InterruptedException {
                    if (_done) {
                        if (isPostPollEmpty()) {
                            AnAdsCommon.getLogger().debug("{} pausing on empty pool...", Thread.currentThread().getName());
                            pauseAction();
                        }
                    } else {
                        if (_initializeWithActivityViaHandler != null
                                && _initializeWithActivityViaHandler.isEmpty()) {
                            if (isStrictDebugEnabled()) {
                                AnAdsCommon.getLogger().debug("{} with  [ACTIVITY] context adding runnables {} for [POSTER HANDLER]....",
                                        Thread.currentThread().getName());
                            }
                            _initializeWithActivityViaHandler.put("InMobi",
                                    initializeInMobiRunnable(activity));
                            _initializeWithActivityViaHandler.put("StartApp", initializeStartAppRunnable(activity));
                            _initializeWithActivityViaHandler.put("RevMob", initializeRevMobRunnable(activity));
                            _initializeWithActivityViaHandler.put("UnityAds", initializeUnityRunnable(activity));
                            _initializeWithActivityViaHandler.put("HeyZap", initializeHeyZapRunnable(activity));
                            _initializeWithActivityViaHandler.put("Fyber", initializeFyberRunnable(activity));
                        }
                        if (isStrictDebugEnabled()) {
                            AnAdsCommon.getLogger().debug("{} with [ACTIVITY] context posting...", Thread.currentThread().getName());
                        }
                        {
                            for (final String enabledAdsSDK : getEnabledAdsSDKSafe()) {
                                Runnable runnable = _initializeWithActivityViaHandler != null
                                        ? _initializeWithActivityViaHandler.get(enabledAdsSDK) : null;
                                if (runnable != null) {
                                    if (isStrictDebugEnabled()) {
                                        AnAdsCommon.getLogger().debug("{} with [ACTIVITY] context posting enabled sdk runnable {} on [POSTER HANDLER]...",
                                                Thread.currentThread().getName(), runnable.toString());
                                    }
                                    postRunNoCallBack(runnable);
                                }
                            }
                        }
                        _done = true;
                    }
                }
            };
            ads.startNotStarted(true);
        }
    }

    /**
     * Activity-level setup that runs only with a non-null activity, non-null settings and the
     * permission framework enabled. Order: the MoPub header banner for unit "mopub_b1t" when MoPub
     * is enabled, then activity-bound SDK init, then the TapJoy and InAd offer walls when those
     * names are enabled.
     */
    public <A extends IActivity> void initializeWithinActivity(
            AppConfig settings, A activityOrNull) {
        // Logs which method invoked this one, to trace where activity setup is started from.
        getLogger().debug(":initializeWithinActivity(Activity) called from {}",
                pl.torvavik.base.common.utils.StackTraceInfo.getInvoking2NdMethodName());
        if (activityOrNull != null && settings != null &&
                settings.isPermissionFrameworkEnabled()) {
            getLogger().info(":initializeWithinActivity(Activity) initializing...");
            if (isEnabledAdsSDK("MoPub")) {
                String bannerId = getDelegateSafe().
                        getMoPubUnit("mopub_b1t"); // header
                // The unit id is masked with UtilsMask before logging, as are the app ids in the
                // initializers below.
                getLogger().debug(":initializeWithinActivity(Activity) adding banner header view for unit {}...",
                        pl.torvavik.base.common.utils.UtilsMask.mask(bannerId));
                includeBannerAddView(activityOrNull, bannerId);
            }
            getLogger().info(":initializeWithinActivity(Activity) initializing ads with activity context...");
            initializeAdsWithActivity(activityOrNull);
            if (isEnabledAdsSDK("TapJoy")) {
                getLogger().info(":initializeWithinActivity(Activity) initializing TapJoyOfferWall...");
                createTapJoyOfferWallContent(activityOrNull);
            }
            if (isEnabledAdsSDK("InAd")) {
                getLogger().info(":initializeWithinActivity(Activity) initializing InAddOfferWall...");
                createInAdOfferWallContent(activityOrNull);
            }
            getLogger().info(":initializeWithinActivity(Activity) initialization done!");
        } else {
            getLogger().warn(":initializeWithinActivity(Activity) initialization skipped as activity null!");
        }
    }


    /**
     * Default enabled list, used whenever no list has been set; the array itself is returned, so
     * writes into it change the defaults.
     */
    private String[] _sdkAdNetworkList = {
            "AdMob",
            "AdCash",
            "AppLovin",
            "FacebookAudNet",
            "Flurry",
            "Fyber",
            "HeyZap",
            "MoPub",
            "Tappx",
            "UnityAds"
    };

    @Override
    public String[] getSdkAdNetworkList() {
        return _sdkAdNetworkList;
    }

    /**
     * A null argument is ignored, so once a list is set it cannot be reset to the defaults this
     * way; an empty array disables every SDK.
     */
    @Override
    public void setEnabledAdsSDKSafe(String[] allowed) {
        if (allowed != null) {
            _enabledAdsSDK = allowed;
        }
    }

    @Override
    public String[] getEnabledAdsSDKSafe() {
        return _enabledAdsSDK != null ? _enabledAdsSDK  : getSdkAdNetworkList();
    }

    /**
     * Case-sensitive exact match against the effective enabled list: "TapJoy" matches an entry
     * "TapJoy" but not "Tapjoy", and a null name gives false.
     */
    @Override
    public boolean isEnabledAdsSDK(@AdsInterfaces.NetworkNames String networkName) {
        boolean found = false;
        String[] enabledAdsSDKSafe = getEnabledAdsSDKSafe();
        if (networkName != null && enabledAdsSDKSafe != null) {
            for (String nName : enabledAdsSDKSafe) {
                if (nName != null && nName.equals(networkName)) {
                    return true;
                }
            }
        }
        return found;
    }

    public void setTapJoy(String userName) {
        Tapjoy.setUserID(userName);
    }

    public void setNativeX(String userName) {
        //Stub
    }

    /**
     * Pushes a new user name to Vungle, TapJoy and NativeX when enabled; the default list contains
     * none of these names, so with defaults this does nothing.
     */
    @Override
    public void onUserNameUpdate(String userName) {
        if (isEnabledAdsSDK("Vungle")) {
            overrideGlobalVungleUserId(userName);
        }
        if (isEnabledAdsSDK("TapJoy")) {
            setTapJoy(userName);
        }
        if (isEnabledAdsSDK("NativeX")) {
            setNativeX(userName);
        }
    }

    /**
     * With the default list only MoPub is enabled here, so only setMoPubUser is reached.
     */
    @Override
    public void onUserUpdate(User2 usr) {
        if (isEnabledAdsSDK("InMobi")) {
            setInMobiUser(usr);
        }
        if (isEnabledAdsSDK("MoPub")) {
            setMoPubUser(usr);
        }
    }

    /**
     * Gender is passed to InMobi only when the app's Gender has a conversion delegate, while age
     * and location are set in any case. Every link of the user chains must be non-null, since
     * nothing here catches.
     */
    public void setInMobiUser(User2 usr) {
        Gender gender = Gender.getById(usr.getBaseData().getGenderId());
        if (gender.hasConversionDelegate()) {
            InMobiSdk.Gender to = gender.to(InMobiSdk.Gender.class);
            InMobiSdk.setGender(to);
        }
        InMobiSdk.setAge(usr.getProfile().getAge());
        InMobiSdk.setLocation(usr.getLocationSettings().getLocation());
    }


    public void setMoPubUser(User2 usr) {
        //Stub
    }

    /**
     * de initializes ad sdks
     */
    @SuppressWarnings("all")
    public void deInitialize() {
        // Ends the Tapjoy session; failures are logged as warnings.
        try {
            deInitializeTapJoy(getAppContext());
        } catch (Exception ex) {
            getLogger().warn(ex.getMessage());
        }

    }

    /**
     * de initialize tapjoy sdk
     *
     * @param context
     */
    private void deInitializeTapJoy(Context context) {
        try {
            Tapjoy.endSession();
        } catch (Exception ex) {
            getLogger().warn(ex.getMessage());
        }
    }

    /**
     * initialize appNext sdk
     *
     * @param context
     * @return
     */
    @SuppressWarnings("unused")
    private Runnable initializeAppNextRunnable(final Context context) {
        return new Runnable() {
            @Override
            public void run() {
                // no code yet
            }
        };
    }

    /**
     * initialize unity sdk
     *
     * @param activity
     * @return
     */
    @SuppressWarnings("unused")
    private Runnable initializeUnityRunnable(final Activity activity) {
        // Runnable that starts Unity Ads with the "unity_app_id" module value and mirrors the
        // logger's debug setting into Unity's debug mode and, on KITKAT and later, into Unity's
        // WebView debugging.
        return new Runnable() {
            @Override
            public void run() {
                try {
                    String gameId = getDelegateSafe().getAdsModule("unity_app_id");
                    getLogger().debug("Initializing Unity Ads appId {}...", pl.torvavik.base.common.utils.UtilsMask.mask(gameId));
                    UnityAds.initialize(activity, gameId, new SimpleUnityListener() {

                    });
                    boolean debugEnabled = getLogger().isDebugEnabled();
                    UnityAds.setDebugMode(debugEnabled);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        WebView.setWebContentsDebuggingEnabled(debugEnabled);
                    }
                    getLogger().info("Unity Ads Initializing done!");
                } catch (Exception ex) {
                    getLogger().warn(ex.getMessage());
                }
            }
        };
    }

    /**
     * initialize mopup sdk
     *
     * @param appContext
     */
    @SuppressWarnings("unused")
    private void initializeMoPub(Context appContext) {

    }

    /**
     * initialize chartBoost sdk
     *
     * @param activity
     * @return
     */
    @SuppressWarnings("unused")
    private Runnable initializeChartBoostRunnable(final Activity activity) {
        return new Runnable() {
            @Override
            public void run() {
                // stub
            }
        };
    }

    /**
     * initialize adCash sdk
     *
     * @param context
     * @return
     */
    @SuppressWarnings("unused")
    private Runnable initializeAdCashRunnable(final Context context) {
        // Runnable that initializes AdCash with the given context; exceptions are logged rather
        // than thrown.
        return new Runnable() {
            @Override
            public void run() {
                try {
                    getLogger().info("Initializing AdCash...");
                    Adcash.initialize(context);
                    getLogger().info("AdCash Initializing done.");
                } catch (Exception ex) {
                    getLogger().warn(ex.getMessage());
                }
            }
        };
    }

    public void setPersonalyShowOfferWall(String userId) {
        setPersonalyUserId(userId);
    }

    public void setPersonalyUserId(String userId) {
        //stub
    }

    /**
     * initialize personaly sdk
     *
     * @param applicationContext
     * @return
     */
    @SuppressWarnings("unused")
    private Runnable initializePersonalyRunnable(Context applicationContext) {
        return new Runnable() {
            @Override
            public void run() {
                // stub
            }
        };
    }

    /**
     * initialize aol sdk
     *
     * @param appContext
     * @return
     */
    @SuppressWarnings("unused")
    private Runnable initializeMMRunnable(final Context appContext) {
        // Runnable that initializes the MM/AOL SDK with site id "aol_site_id". The context is cast
        // to Application, which holds when it comes from initializeAds(Application); any other
        // context type throws ClassCastException, which is caught and logged.
        return new Runnable() {
            @Override
            public void run() {
                try {
                    String siteId = getDelegateSafe().getAdsModule("aol_site_id");
                    getLogger().debug("Initializing MM AOL siteId {}...", pl.torvavik.base.common.utils.UtilsMask.mask(siteId));
                    // The log level value is picked from whether debug logging is enabled on the
                    // root logger.
                    MMLog.setLogLevel(getLogger().isDebugEnabled() ? 2 : 4);
                    AppInfo appInfo = new AppInfo();
                    appInfo.setSiteId(siteId);
                    MMSDK.initialize((Application) appContext);
                    MMSDK.setAppInfo(appInfo);
                    // Applies the location flag only after the SDK has been initialized and given
                    // its app info.
                    MMSDK.setLocationEnabled(isEnabledLocation());
                    getLogger().info("MM AOL Initializing done.");
                } catch (Exception ex) {
                    getLogger().warn(ex.getMessage());
                }
            }
        };
    }

    /**
     * initialize airPush sdk
     *
     * @param appContext
     * @return
     */
    @SuppressWarnings("unused")
    private Runnable initializeAirPushRunnable(final Context appContext) {
        return new Runnable() {
            @Override
            public void run() {
                try {
                    String appId = getDelegateSafe().getAdsModule("airpush_app_id");
                    String apiKey = getDelegateSafe().getAdsModule("airpush_api_key");
                    getLogger().debug("Initializing AirPush appId {}...", pl.torvavik.base.common.utils.UtilsMask.mask(appId));
                    getLogger().info("AirPush Initializing done.");
                } catch (Exception ex) {
                    getLogger().warn(ex.getMessage());
                }
            }
        };
    }

    /**
     * initialize adMob sdk
     *
     * @param appContext
     * @return
     */
    @SuppressWarnings("unused")
    private Runnable initializeAdMobRunnable(final Context appContext) {
        // Runnable that initializes Google Mobile Ads with the "admob_app_id" module value.
        return new Runnable() {
            @Override
            public void run() {
                try {
                    String appId = getDelegateSafe().getAdsModule("admob_app_id");
                    getLogger().debug("Initializing AdMob appId {}...", pl.torvavik.base.common.utils.UtilsMask.mask(appId));
                    MobileAds.initialize(appContext, appId);
                    getLogger().info("AdMob Initializing done.");
                } catch (Exception ex) {
                    getLogger().warn(ex.getMessage());
                }
            }
        };
    }

    /**
     * initialize aerServ sdk
     *
     * @param appContext
     * @return
     */
    @SuppressWarnings("unused")
    private Runnable initializeAerServRunnable(final Context appContext) {
        return new Runnable() {
            @Override
            public void run() {
                // stub
            }
        };
    }

    /**
     * initialize leadBolt sdk
     *
     * @param appContext
     * @return
     */
    @SuppressWarnings("unused")
    @UsesHandler
    private Runnable initializeLeadboltRunnable(final Context appContext) {
        return new Runnable() {
            @Override
            public void run() {
                // stub
            }
        };
    }

    /**
     * initialize inmobi sdk
     *
     * @param appContext
     * @return
     */
    @SuppressWarnings("unused")
    private Runnable initializeInMobiRunnable(final Context appContext) {
        // Runnable that initializes InMobi with "inmobi_account_id"; it casts its context to
        // Activity, which holds when it is built by initializeAdsWithActivity. The SDK log level
        // is DEBUG when debug logging is on, otherwise ERROR.
        return new Runnable() {
            @Override
            public void run() {
                try {
                    String accountId = getDelegateSafe().getAdsModule("inmobi_account_id");
                    getLogger().debug("Initializing InMobi accountId {} ...", pl.torvavik.base.common.utils.UtilsMask.mask(accountId));
                    InMobiSdk.init((Activity) appContext, accountId);
                    InMobiSdk.setLogLevel(getLogger().isDebugEnabled() ? InMobiSdk.LogLevel.DEBUG
                            : InMobiSdk.LogLevel.ERROR);
                    getLogger().info("InMobi Initializing done.");
                } catch (Exception ex) {
                    getLogger().warn(ex.getMessage());
                }
            }
        };
    }

    /**
     * initialize adColony sdk
     *
     * @param activity
     * @return
     */
    @SuppressWarnings("unused")
    private Runnable initializeAdColonyRunnable(final Activity activity) {
        // Runnable that configures AdColony twice with the same app id and options, once for the
        // video test zone and once for the rewarded video test zone.
        return new Runnable() {
            @Override
            public void run() {
                try {
                    String appId = getDelegateSafe().getAdsModule("adcolony_app_id");
                    getLogger().debug("Initializing AdColony appId {}...", pl.torvavik.base.common.utils.UtilsMask.mask(appId));
                    AdColonyAppOptions appOptions = new AdColonyAppOptions();
                    getLogger().info("AdColony configuring zones...");
                    // unit id 1
                    AdColony.configure(activity, appOptions, appId,
                            getDelegateSafe().getTestUnits("AdColonyVideoTestUnitId"));
                    // unit id 2
                    AdColony.configure(activity, appOptions, appId,
                            getDelegateSafe().getTestUnits("AdColonyRewardedVideoTestUnitId"));
                    getLogger().info("AdColony Initializing done.");
                } catch (Exception ex) {
                    getLogger().warn(ex.getMessage());
                }
            }
        };
    }


    /**
     * initialize heyzap sdk
     *
     * @param activity
     * @return
     */
    @SuppressWarnings("unused")
    private Runnable initializeHeyZapRunnable(final Activity activity) {
        // Runnable that starts HeyZap with the "heyzapp_pub_id" publisher id and a status
        // listener, dumps each network callback to LogDumper, then prefetches an incentivized ad
        // and a video ad.
        return new Runnable() {
            @Override
            public void run() {
                try {
                    String pubId = getDelegateSafe().getAdsModule("heyzapp_pub_id");
                    getLogger().debug("Initializing HeyZap pubId {} ...", pl.torvavik.base.common.utils.UtilsMask.mask(pubId));
                    // HeyZap start flags
                    int flag = 9;
                    HeyzapAds.start(pubId, activity, flag, new HeyZapStatusListener());
                    HeyzapAds.setNetworkCallbackListener(new HeyzapAds.NetworkCallbackListener() {

                        @Override
                        public void onNetworkCallback(String event, String state) {
                            LogDumper.get().dumpDebug(">>>>>>>HEYZAP_NETWORK_EVENT<<<<<",
                                    event + " " + state);
                        }
                    });
                    // incentivized
                    String incentTestUnit
                            = getDelegateSafe().getTestUnits("HeyZapIncentivizedTestUnitId");
                    getLogger().debug("...HeyZap prefetch {} incent...", incentTestUnit);
                    IncentivizedAd.fetch();
                    // video ad
                    String videoTestUnitId = getDelegateSafe().getTestUnits(" HeyZapVideoTestUnitId");
                    getLogger().debug("...HeyZap prefetch {} video...", videoTestUnitId);
                    VideoAd.fetch(videoTestUnitId);
                    getLogger().info("HeyZap Initializing done.");
                } catch (Exception ex) {
                    getLogger().warn(ex.getMessage());
                }
            }
        };
    }

    /**
     * initialize vungle sdk
     *
     * @param context
     * @return
     */
    @SuppressWarnings("unused")
    private Runnable initializeVungleRunnable(final Context context) {
        // Runnable that reads "vungle_app_id" and hands it to setVungleGlobal.
        return new Runnable() {
            @Override
            public void run() {
                try {
                    String appId = getDelegateSafe().getAdsModule("vungle_app_id");
                    getLogger().debug("Initializing Vungle appId {}...", pl.torvavik.base.common.utils.UtilsMask.mask(appId));
                    setVungleGlobal(context, appId);
                    getLogger().info("Vungle Initializing done.");
                } catch (Exception ex) {
                    getLogger().warn(ex.getMessage());
                }
            }
        };
    }

    /**
     * initialize adinCube sdk
     *
     * @param context
     */
    @SuppressWarnings("unused")
    private void initializeAdinCube(Context context) {
        // no specific code
    }

    /**
     * initialize revMob sdk
     *
     * @param activity
     * @return
     */
    @SuppressWarnings("unused")
    private Runnable initializeRevMobRunnable(final Activity activity) {
        // Runnable that starts RevMob with the activity and "revmob_app_id".
        return new Runnable() {
            @Override
            public void run() {
                try {
                    String appId = getDelegateSafe().getAdsModule("revmob_app_id");
                    getLogger().debug("Initializing RevMob appId {}...", pl.torvavik.base.common.utils.UtilsMask.mask(appId));
                    RevMob.start(activity, appId);
                    getLogger().info("RevMob Initializing done.");
                } catch (Exception ex) {
                    getLogger().warn(ex.getMessage());
                }
            }
        };
    }

    /**
     * initialize nativeX sdk
     *
     * @param context
     * @return
     */
    @SuppressWarnings("unused")
    private Runnable initializeNativeXRunnable(final Context context) {
        return new Runnable() {
            @Override
            public void run() {
                // stub
            }
        };
    }

    /**
     * initialize apoDeal sdk
     *
     * @param activity
     */
    @SuppressWarnings("unused")
    private Runnable initializeAppodealRunnable(final Activity activity) {
        return new Runnable() {
            @Override
            public void run() {
                // stub
            }
        };
    }

    /**
     * initialize fyber sdk
     *
     * @param activity
     * @return
     */
    @SuppressWarnings("unused")
    private Runnable initializeFyberRunnable(final Activity activity) {
        // Runnable that reads "fyber_app_id" and "fyber_app_token" and passes the app id with the
        // activity, then the fixed value "login_unset", then the token, through the Fyber SDK's
        // chained calls.
        return new Runnable() {
            @Override
            public void run() {
                try {
                    String appId = getDelegateSafe().getAdsModule("fyber_app_id");
                    String appToken = getDelegateSafe().getAdsModule("fyber_app_token");
                    getLogger().debug("Initializing Fyber appId {}...", pl.torvavik.base.common.utils.UtilsMask.mask(appId));
                    com.fyber.a_2.a(appId, activity).a("login_unset").b(appToken).b();
                    getLogger().info("Fyber initialization done.");
                } catch (Exception ex) {
                    getLogger().warn(ex.getMessage());
                }
            }
        };
    }


    /**
     * request fyber offerwall
     *
     * @param context
     * @param userID
     */
    public void requestFyberOfferWall(final Context context, final String userID) {
        // Registers a request callback that starts the returned Intent from the given context once
        // an offer wall is available; starting an Activity from a non-Activity context requires
        // the Intent to carry FLAG_ACTIVITY_NEW_TASK.
        e.a(new TestFyberRequestCallback() {
            @Override
            public void onAdAvailable(Intent intent) {
                super.onAdAvailable(intent);
                context.startActivity(intent);
            }
        }).a(false).a(context);

    }

    /**
     * initialize startApp sdk
     *
     * @param context
     * @return
     */
    public Runnable initializeStartAppRunnable(final Context context) {
        // Runnable that casts its context to Activity, initializes StartApp with "start_app_id"
        // and default ad preferences, then disables the StartApp splash.
        return new Runnable() {
            @Override
            public void run() {
                try {
                    String appId = getDelegateSafe().getAdsModule("start_app_id");
                    getLogger().debug("Initializing StartApp AppId {}...", pl.torvavik.base.common.utils.UtilsMask.mask(appId));
                    SDKAdPreferences prefs = new SDKAdPreferences();
                    StartAppSDK.init((Activity) context, appId, prefs, false);
                    StartAppAd.disableSplash();
                    getLogger().info("StartApp Initializing done.");
                } catch (Exception ex) {
                    getLogger().warn(ex.getMessage());
                }
            }
        };
    }

    /**
     * initialize appLovin sdk
     *
     * @param context
     * @return
     */
    public Runnable initializeAppLovinRunnable(final Context context) {
        // Runnable that builds an AppLovinSdkImpl, installs it in AppLovinSdk's static field "a"
        // and initializes it with "applovin_sdk_key" and the user settings. Throwable is caught
        // here, so reflection and linkage errors are logged too.
        return new Runnable() {
            @Override
            public void run() {
                try {
                    String sdkKey = getDelegateSafe().getAdsModule("applovin_sdk_key");
                    getLogger().debug("Initializing Applovin sdkKey {}...", pl.torvavik.base.common.utils.UtilsMask.mask(sdkKey));
                    AppLovinSdkSettings settings = AppLovinSdkUtils.retrieveUserSettings(context);
                    settings.setVerboseLogging(getLogger().isDebugEnabled());
                    AppLovinSdkImpl appLovinSdk = new AppLovinSdkImpl();
                    // replace the SDK's static instance array with our own instance
                    ReflectionsBase.setStatic(AppLovinSdk.class, "a", new AppLovinSdk[]{appLovinSdk});
                    // The instance is installed before initialization, so lookups through
                    // AppLovinSdk during initialization already return it.
                    appLovinSdk.initialize(sdkKey, settings, context.getApplicationContext());
                    appLovinSdk.setInitializedInMainActivity(true);
                    appLovinSdk.initializeSdk();
                    getLogger().info("Applovin Initializing done.");
                } catch (Throwable ex) {
                    getLogger().warn(ex.getMessage());
                }
            }
        };
    }


    /**
     * initialize mDotM sdk
     */
    public void initializeMDotM() {
        // stub
    }

    /**
     * initialize tapjoy sdk
     *
     * @param context
     * @return
     */
    public Runnable initializeTapJoyRunnable(final Context context) {
        // Runnable that connects Tapjoy with "tapjoy_key", logging enabled and a TapJoyListener,
        // then sets the GCM sender id from the common module and applies the logger's debug
        // setting.
        return new Runnable() {
            @Override
            public void run() {
                try {
                    String sdkKey = getDelegateSafe().getAdsModule("tapjoy_key");
                    getLogger().debug("Initializing TapJoy with key {}...", pl.torvavik.base.common.utils.UtilsMask.mask(sdkKey));
                    Hashtable<String, Object> tapJoyFlags = new Hashtable<>();
                    tapJoyFlags.put("TJC_OPTION_ENABLE_LOGGING", "true");
                    Tapjoy.connect(context, sdkKey, tapJoyFlags, new TapJoyListener());
                    Tapjoy.setGcmSender(getDelegateSafe().getCommonModule("gcm_sender_id"));
                    Tapjoy.setDebugEnabled(getLogger().isDebugEnabled());
                    getLogger().info("TapJoy Initializing done.");
                } catch (Exception ex) {
                    getLogger().warn(ex.getMessage());
                }
            }
        };
    }

    @SuppressWarnings("all")
    public void initializeWithIOnAppState(Context context,
                                          final SessionAwareListener
                                                  iOnAppStateChanged) {

        try {
            // Starts worker "TAPJOY-EXIT-INITIALIZER". Each doWork pass sleeps 2000 ms, logs the
            // "app_close" placement and counts the pass; once the count exceeds MAX_TRY_COUNT the
            // worker finishes.
            SimpleWorkerThread tapJoyWorker = new SimpleWorkerThread("TAPJOY-EXIT-INITIALIZER") {

                @Override
                protected void doWork() throws InterruptedException {
                    if (maxTryCountReached()) {
                        finish();
                    } else {
                        if (!_posted) {
                            _posted = true;
                        }
                        Thread.sleep(2000);
                        AnAdsCommon.getLogger().error("{} looping while request content for placement {}", getName(),
                                getDelegateSafe().getTapJoyPlacements("app_close"));
                        _tryCount++;
                    }
                }

                // The check is strictly greater, so with 10 the count reaches 11 after eleven
                // sleeping passes and the twelfth pass calls finish(), roughly 22 seconds after
                // start.
                public int MAX_TRY_COUNT = 10;

                public int _tryCount = 0;

                private boolean maxTryCountReached() {
                    return _tryCount > MAX_TRY_COUNT;
                }

                boolean _posted = false;
            };
            tapJoyWorker.startNotStarted(true);
        } catch (Exception ex) {
            getLogger().warn(ex.getMessage());
        }
    }


    private InAdOfferWallListener _inAdOfferWallListener;

    /**
     * custom offer wall with inAd
     *
     * @param activity
     * @return
     */
    public <A extends IActivity> InAdOfferWallListener createInAdOfferWallContent(A activity) {
        // Returns the stored InAd listener as it is; nothing in this method creates one, so the
        // result can be null.
        return _inAdOfferWallListener;
    }

    /**
     * gets inAd offerWall listener
     *
     * @return
     */
    public InAdOfferWallListener getInAdOfferWallListener() {
        return _inAdOfferWallListener;
    }

    private TapOfferWallListener _tapJoyOfferWallListener;


    /**
     * Each call builds a new offer wall listener for the activity and the "owall" placement and
     * replaces the stored one.
     */
    public <A extends IActivity> TapOfferWallListener createTapJoyOfferWallContent(A activity) {
        _tapJoyOfferWallListener = new TapOfferWallListener(activity.getActivity(),
                getDelegateSafe().getTapJoyPlacements("owall"));
        return _tapJoyOfferWallListener;
    }

    public TapOfferWallListener getTapJoyOfferWallListener() {
        return _tapJoyOfferWallListener;
    }


    /**
     * Creates the app-exit listener that showLogOutAd uses and the Tapjoy "app_close" placement,
     * and returns a runnable that requests the placement content once Tapjoy is connected,
     * retrying on the given worker thread while it is not.
     */
    private <A extends IActivity> WorkerRunnable createTapJoyExitContent(
            PostingThread workerThread, A activity, SessionAwareListener iOnAppStateChanged) {

        _tapJoyAppExitStateListener = new TapJoyAppStateListener(iOnAppStateChanged);
        _tapJoyAppExitStateListener.setContext(activity.getActivity());
        final TJPlacement placement = Tapjoy.getPlacement(
                getDelegateSafe().getTapJoyPlacements("app_close"),
                _tapJoyAppExitStateListener);

        return new WorkerThreadHolder(workerThread) {
            int MAX_TRY_COUNT = 10;

            public int tryCount = 0;

            @Override
            public void run() {

                // Content is requested only when connected; the worker thread is finished after
                // the request or after the last retry.
                if (Tapjoy.isConnected()) {
                    AnAdsCommon.getLogger().debug("TapJoy is connected trying to request content for placement {}",
                            getDelegateSafe().getTapJoyPlacements("app_close"));
                    placement.requestContent();
                    getWorkerThread().finish();
                } else {
                    AnAdsCommon.getLogger().info("TapJoy is not connected while trying to request content for placement {}",
                            getDelegateSafe().getTapJoyPlacements("app_close"));
                    // Retries every 3000 ms: runs with tryCount 0 to 9 each post a retry, ten in
                    // all, and the eleventh unconnected run gives up, so the wait lasts about 30
                    // seconds.
                    if (tryCount < MAX_TRY_COUNT) {
                        tryCount++;
                        AnAdsCommon.getLogger().info("{} retrying " + tryCount + " to request content for placement {}",
                                getWorkerThread().getName(),
                                getDelegateSafe().getTapJoyPlacements("app_close"));
                        getWorkerThread().postDelayedNoCallBack(this, 3000);
                    } else {
                        AnAdsCommon.getLogger().error("{} retrying " + tryCount + " to request content for placement {} failed !!! ",
                                getWorkerThread().getName(),
                                getDelegateSafe().getTapJoyPlacements("app_close"));
                        getWorkerThread().finish();
                    }
                }
            }
        };
    }


    /**
     * initialize flurry sdk
     *
     * @param context
     * @return
     */
    public Runnable initializeFlurryRunnable(final Context context) {
        // Runnable that builds the Flurry agent with "flurry_key", logging tied to the debug flags
        // and pulse disabled, then starts a Flurry session on the same context.
        return new Runnable() {
            @Override
            public void run() {
                try {
                    String sdkKey = getDelegateSafe().getAdsModule("flurry_key");
                    getLogger().debug("Initializing Flurry with key {}...", pl.torvavik.base.common.utils.UtilsMask.mask(sdkKey));
                    // configure session
                    new FlurryAgent.Builder()
                            .withLogEnabled(getLogger().isDebugEnabled())
                            .withLogLevel((isStrictDebugEnabled() ? 2 : 3))
                            .withPulseEnabled(false)
                            .withListener(new FluryAgentListener() {

                                @Override
                                public void onSessionStarted() {
                                    super.onSessionStarted();
                                }
                            })
                            .build(context, sdkKey);
                    startFlurrySession(context);
                    getLogger().info("Flurry Initializing done.");
                } catch (Exception ex) {
                    getLogger().warn(ex.getMessage());
                }
            }
        };
    }

    /**
     * Sets the Flurry user id to the login and the location from getSafeLocation, narrowing
     * latitude and longitude from double to float; any exception from the user chains is logged.
     */
    protected void setFlurryProperties(User usr) {
        try {
            FlurryAgent.setUserId(usr.getBaseData().getLogin());
            android.location.Location l = usr.getLocationSettings().getSafeLocation();
            FlurryAgent.setLocation((float) l.getLatitude(), (float) l.getLongitude());
            Gender gender = Gender.getById(usr.getBaseData().getGenderId());
            FlurryGender flurryGender = gender.to(FlurryGender.class);
        } catch (Exception ex) {
            getLogger().warn(ex.getMessage());
        }
    }

    /**
     * Exception capture and location reporting are switched off before onStartSession, so the
     * session starts with both disabled.
     */
    protected void startFlurrySession(Context context) {
        try {
            FlurryAgent.setCaptureUncaughtExceptions(false);
            FlurryAgent.setReportLocation(false);
            FlurryAgent.onStartSession(context);
        } catch (Exception ex) {
            getLogger().warn(ex.getMessage());
        }
    }

    /**
     * Counterpart of startFlurrySession; failures are logged as warnings.
     */
    protected void endFlurrySession(Context context) {
        try {
            FlurryAgent.onEndSession(context);
        } catch (Exception ex) {
            getLogger().warn(ex.getMessage());
        }
    }

    /**
     * initialize mdotM sdk
     */
    public void initializeMdotM() {
        // stub
    }

    /**
     * initialize woobi sdk
     *
     * @param appContext
     */
    @SuppressWarnings("unused")
    public void initializeWoobi(Context appContext) {
        // stub
    }

    /**
     * initialize kiip sdk
     *
     * @param appContext
     */
    @SuppressWarnings("unused")
    public void initializeKiip(Context appContext) {
        // stub
    }

    /**
     * appSessionStart
     */
    private void kiipStartAppSession() {
        // no code yet
    }

    /**
     * appSessionStop
     */
    private void kiipStopAppSession() {
        // no code yet
    }

    /**
     * set Global AppConfig for vungle and init
     *
     * @param vungleAppId
     * @param context
     */
    private void setVungleGlobal(Context context, String vungleAppId) {
        // Initializes the Vungle singleton with the app id, then attaches the event listener; a
        // null instance skips both.
        try {
            VunglePub vunglePub = VunglePub.getInstance();
            if (vunglePub != null) {
                vunglePub.init(context, vungleAppId);
                vunglePub.setEventListeners(new TestVunglePubEventListener());
                vunglePub.getGlobalAdConfig();
            }
        } catch (Exception ex) {
            getLogger().warn(ex.getMessage());
        }
    }

    /**
     * Overrides global Vungle user id.
     *
     * @param userId
     */
    public void overrideGlobalVungleUserId(String userId) {
        VunglePub vunglePub = VunglePub.getInstance();
        if (vunglePub != null) {
            com.vungle.publisher.AdConfig globalConfig = vunglePub.getGlobalAdConfig();
            globalConfig = globalConfig != null ? globalConfig : new AdConfig();
            if (globalConfig != null) {
                globalConfig.setIncentivized(true);
                globalConfig.setIncentivizedUserId(userId);
            } else {
                getLogger().warn("Expected Vungle AdConfig but null!");
            }
        } else {
            getLogger().warn("Expected VunglePub instance but null!");
        }
    }

    /**
     * sets config for ad
     *
     * @param vunglePub
     * @param userId
     */
    protected void setVungleConfig(VunglePub vunglePub, String userId) {
        // Builds a per-play config marked incentivized for the given user id and plays an ad at
        // once, leaving the global config unchanged.
        com.vungle.publisher.AdConfig overrideConfig = new com.vungle.publisher.AdConfig();
        overrideConfig.setIncentivized(true);
        overrideConfig.setIncentivizedUserId(userId);
        vunglePub.playAd(overrideConfig);
    }

    /**
     * shows logOutSponsoredAd
     *
     * @param context
     * @return
     */
    public boolean showLogOutAd(Context context, boolean force,
                                final AppSessionListener appSessionListener,
                                final SessionManager smgm) {
        // Returns true only when createTapJoyExitContent has created the exit listener; the
        // listener is pointed at the given context before its content is shown.
        boolean show = false;
        kiipStopAppSession();
        if (_tapJoyAppExitStateListener != null) {
            // trigger TapJoy customAd
            _tapJoyAppExitStateListener.setContext(context);
            _tapJoyAppExitStateListener.showContent();
            show = true;
        }
        return show;
    }

    /**
     * shows exitSponsoredAd
     *
     * @param context
     * @return
     */
    public boolean showExitAd(Context context, boolean force,
                              final AppSessionListener appSessionListener) {
        boolean show = false;
        return show;
    }

    /**
     * Created by createTapJoyExitContent and null until then, which is why showLogOutAd checks it
     * before use.
     */
    private TapJoyAppStateListener _tapJoyAppExitStateListener;

}
