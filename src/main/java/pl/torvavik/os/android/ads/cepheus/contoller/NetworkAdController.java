/*
 * Builds and drives a set of ad placements from many third-party ad SDKs for one parent layout.
 * The constructor either takes a given network list or builds one for an ad type through
 * getPreFiltered, which calls the create*List factories. It then enables the entries whose class
 * fits the type and whose unit name was selected. Most entries are anonymous subclasses of
 * BannerAd, InterstitialAd, VideoAd, RewardedAd or WallAd that wire one SDK's view creation, load,
 * show and destroy calls to the base class's button, visibility and retry hooks. show passes the
 * parent layout to every entry's init, and destroyAll destroys the entries, empties the list and
 * marks the controller destroyed. Targeting data (location, keywords, age, user id, account) lives
 * in fields that the entries read back through this controller when they build their views or
 * requests.
 */
package pl.torvavik.os.android.ads.cepheus.contoller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.location.Location;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import ch.qos.logback.classic.Logger;

import com.adcash.mobileads.ads.AdcashBannerView;
import com.adcash.mobileads.ads.AdcashInterstitial;
import com.adcash.mobileads.ads.AdcashRewardedVideo;
import com.adcash.mobileads.models.AdcashError;
import com.adcash.mobileads.models.AdcashReward;
import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdOptions;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyUserMetadata;
import com.adcolony.sdk.AdColonyZone;
import com.applovin.adview.AppLovinAdView;
import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.flurry.android.ads.FlurryAdBanner;
import com.flurry.android.ads.FlurryAdErrorType;
import com.flurry.android.ads.FlurryAdInterstitial;
import com.fyber.ads.AdFormat;
import com.fyber.requesters.InterstitialRequester;
import com.fyber.requesters.RequestError;
import com.fyber.requesters.RewardedVideoRequester;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.heyzap.sdk.ads.IncentivizedAd;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import com.millennialmedia.InlineAd;
import com.millennialmedia.MMException;
import com.mobfox.sdk.bannerads.Banner;
import com.mobfox.sdk.webview.MobFoxWebView;
import com.revmob.ads.banner.RevMobBanner;
import com.revmob.ads.interstitial.RevMobFullscreen;
import com.smaato.soma.AdDimension;
import com.smaato.soma.AdSettings;
import com.smaato.soma.BannerView;
import com.smaato.soma.internal.requests.settings.UserSettings;
import com.smaato.soma.interstitial.Interstitial;
import com.smaato.soma.video.RewardedVideo;
import com.startapp.android.publish.common.model.AdPreferences;
import com.tapjoy.TJPlacement;
import com.tapjoy.Tapjoy;
import com.tappx.sdk.android.TappxAdError;
import com.tappx.sdk.android.TappxBanner;
import com.tappx.sdk.android.TappxInterstitial;
import com.tappx.sdk.android.TappxInterstitialListener;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.vungle.publisher.AdConfig;
import com.vungle.publisher.Orientation;
import com.vungle.publisher.VunglePub;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

import pl.torvavik.base.android.utils.graphics.UtilsGraphicBase;
import pl.torvavik.base.common.constrains.constants.ByteSymbols;
import pl.torvavik.base.common.log.LogDumper;
import pl.torvavik.base.common.logging.core.RootLogger;
import pl.torvavik.base.common.utils.arrays.ArraysManipulation;
import pl.torvavik.os.android.ads.R;
import pl.torvavik.os.android.ads.cepheus.anads.AdsInterfaces;
import pl.torvavik.os.android.ads.cepheus.anads.AnAds;
import pl.torvavik.os.android.ads.cepheus.anads.AnAdsCommon;
import pl.torvavik.os.android.ads.cepheus.anads.AnAdsDelegate;
import pl.torvavik.os.android.ads.cepheus.contoller.networks.Black6AdvAdBanner;
import pl.torvavik.os.android.ads.cepheus.contoller.networks.InMobi;
import pl.torvavik.os.android.ads.cepheus.contoller.networks.StartAppInterstitialAd;
import pl.torvavik.os.android.ads.cepheus.contoller.networks.StartAppVideoAd;
import pl.torvavik.os.android.ads.cepheus.contoller.networks.StartAppWalllAd;
import pl.torvavik.os.android.ads.cepheus.tests.TestAdCashListener;
import pl.torvavik.os.android.ads.cepheus.tests.TestAdCashRewardedListener;
import pl.torvavik.os.android.ads.cepheus.tests.TestAdColonyInterstitialListener;
import pl.torvavik.os.android.ads.cepheus.tests.TestAdMobListener;
import pl.torvavik.os.android.ads.cepheus.tests.TestAdMobRewardedVideoListener;
import pl.torvavik.os.android.ads.cepheus.tests.TestAolInterstitialListener;
import pl.torvavik.os.android.ads.cepheus.tests.TestAolListener;
import pl.torvavik.os.android.ads.cepheus.tests.TestAppLovinListener;
import pl.torvavik.os.android.ads.cepheus.tests.TestApplovinRewardListener;
import pl.torvavik.os.android.ads.cepheus.tests.TestFbInterstitialAdListener;
import pl.torvavik.os.android.ads.cepheus.tests.TestFlurryBannerListener;
import pl.torvavik.os.android.ads.cepheus.tests.TestFlurryInterstitialListener;
import pl.torvavik.os.android.ads.cepheus.tests.TestFyberRequestCallback;
import pl.torvavik.os.android.ads.cepheus.tests.TestInMobiBannerListener;
import pl.torvavik.os.android.ads.cepheus.tests.TestMobFoxAdListener;
import pl.torvavik.os.android.ads.cepheus.tests.TestMobFoxWebViewAdListener;
import pl.torvavik.os.android.ads.cepheus.tests.TestRevMobAdsListener;
import pl.torvavik.os.android.ads.cepheus.tests.TestSmaatoBannerListener;
import pl.torvavik.os.android.ads.cepheus.tests.TestSmaatoInterstitialListener;
import pl.torvavik.os.android.ads.cepheus.tests.TestSmaatoRewardedVideoListener;
import pl.torvavik.os.android.ads.cepheus.tests.TestSmaatoVastListener;
import pl.torvavik.os.android.ads.cepheus.tests.TestStartAppBannerListener;
import pl.torvavik.os.android.ads.cepheus.tests.TestTapJoyPlacementListener;
import pl.torvavik.os.android.ads.cepheus.tests.TestVunglePubEventListener;
import pl.torvavik.os.android.ads.heyzap.HeyZapStatusListener;
import pl.torvavik.os.android.ads.selfmanaged.BannerAd;
import pl.torvavik.os.android.ads.tapjoy.TapOfferWallListener;
import pl.torvavik.os.settings.AppConfig;
import pl.torvavik.projects.android.datezone.dao.usr.VirtualCurrencyAccount;
import pl.torvavik.projects.android.datezone.fragments.INetworkAdController;
import pl.torvavik.base.common.math.NumberUtils;

public class NetworkAdController implements INetworkAdController {
    /**
     * Holds the entries in build order. Every position accepted by setEnabled, setShowTitle,
     * setButtonText and returned by getAdPositionsByClass is an index into this list, so inserting
     * or reordering entries changes which entry a stored position refers to. destroyAll empties it
     * in place.
     */
    List<IAdNetwork> _networks = new ArrayList<>();
    /**
     * Set to true only by destroyAll and never set back, so once destroyed the controller reports
     * itself destroyed for the rest of its life, even if show is called again.
     */
    private boolean _destroyed;
    /**
     * Null means no location is known; hasLocation tests exactly this, and the entries skip
     * location targeting in that case instead of sending an empty position.
     */
    private Location _location;
    /**
     * Default keywords, used as-is until setKeyWords replaces the array. The AdMob smart banner
     * adds them one by one to its request and both Tappx entries join them into a single string; a
     * null array is read back as empty by getKeyWords.
     */
    private String[] _keywords = {"trendy", "celebrities", " clothing", "make up", "home", "garden", "clubs", "disco", "night", "fun"};

    //--------------------------------------------------------------------------- /getLogger ---------------------------------
    private static Logger getLogger() {
        // Static so that the anonymous entries can log through NetworkAdController.getLogger()
        // without an instance reference; it returns the shared root logger from RootLogger each
        // time.
        return RootLogger.get().getRootLogger();
    }
    //region VARIABLES
    private LinearLayout _parentLayout;
    /**
     * Package-visible and assigned directly by the constructor, so it can hold an interface that
     * setAdsInterface would have rejected as uninitialised.
     */
    AdsInterfaces _adsInterface;
    /**
     * Read only while the banner list is built, where both HTML5 banners receive it as a
     * constructor argument.
     */
    private VirtualCurrencyAccount _virtualCurrencyAccount;
    /**
     * Zero stands for an unset age; getUserAge replaces it with a drawn value on first read.
     */
    private int _userAge;
    /**
     * Null stands for an unset id; getUserId substitutes a fixed placeholder so callers never get
     * null.
     */
    private String _userId;
    //endregion VARIABLES
    public AdsInterfaces peekAdsInterface() {
        // Returns the field without any fallback, so the result may be null;
        // getAdsInterfaceDelegateSafe and getNetworkList add their own null handling on top of it.
        return _adsInterface;
    }
    //-------------------------------------------------------------------------- setAdsInterface ---------------------------------
    public void setAdsInterface(AdsInterfaces adsInterface) {
        // Ignores null and uninitialised interfaces and keeps the current one. This path alone
        // enforces that rule; the constructor assigns the field directly.
        if(adsInterface != null && adsInterface.isInitialized()) {
            this._adsInterface = adsInterface;
        }
    }
    //----------------------------------------------------------------------- /getAdsInterfaceDelegateSafe --------------------------
    public AnAdsDelegate getAdsInterfaceDelegateSafe() {
        // Falls back to a new AnAds.DummyDelegate when no interface is held, so the list factories
        // can call getTestUnits, getTapJoyPlacements and getAdsModule on the result without a null
        // check. A fresh dummy is created on each such call.
        return peekAdsInterface() != null ? peekAdsInterface().getDelegateSafe() : new AnAds.DummyDelegate();
    }
    //region GETTERS SETTERS
    public LinearLayout getParentLayout() {
        return _parentLayout;
    }
    protected void setParentLayout(LinearLayout ll) {
        // Swapping the layout resets every entry's request counter through resetRequestCounters,
        // so a new layout starts each entry from its reset counter state rather than carrying
        // counts over.
        this._parentLayout = ll;
        resetRequestCounters();
    }
    //endregion GETTERS SETTERS
    //region LIFETIME
    public NetworkAdController(LinearLayout ll, List<? extends IAdNetwork> networks, Activity activity, int adType, String[] selectedNetworkNames) {
        // A non-null networks list is copied into _networks as given; a null list makes
        // getPreFiltered build fresh entries for adType. Either way the filter step then enables
        // entries whose class fits adType and whose unit name is in selectedNetworkNames, and it
        // never disables anything, so unselected entries keep the enabled state they were built
        // with.
        this._parentLayout = ll;
        // Assigned directly, skipping the isInitialized check that setAdsInterface applies, so the
        // interface from AnAdsCommon.getInstance is held even before it is initialised.
        this._adsInterface = AnAdsCommon.getInstance(activity);
        if(networks!=null) {
            // use provided networks
            _networks.addAll(networks);
        } else {
            // pass type category
            _networks.addAll(getPreFiltered(adType, activity));
        }
        // Uses assignability rather than class equality, which is what lets the anonymous
        // subclasses built by the factories match their base classes; a null name array matches no
        // entry, so nothing is enabled.
        filter(adType,selectedNetworkNames,false);
    }
    //-----------------------------------------------------------------------/getNetworks()---------------------------------------
    public List<? extends IAdNetwork> getNetworks() {
        // Returns the live list rather than a copy, so changes made through this reference, such
        // as the clear in destroyAll, affect the controller itself.
        return this._networks;
    }
    //endregion LIFETIME
    //region RUNTIME
    @Override
    public boolean isDestroyed() {
        return this._destroyed;
    }
    //endregion RUNTIME
    //-------------------------------------------------------------------------- /getBirthDate ---------------------------------
    protected Date getBirthDate() {
        // Subtracts the age as whole 365-day years from the current time. For age 30 that is 30 ×
        // 365 × 86,400,000 = 946,080,000,000 ms, which ignores leap days and so lands about a week
        // after the same calendar date thirty years back. The 365L literal makes the product long;
        // getUserAge may draw and store a random age if none is set.
        long currentTime  = System.currentTimeMillis();
        int userAge = getUserAge();
        long ageMilis = userAge*365L*24*60*60*1000;

        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(currentTime-ageMilis);
        return now.getTime();
    }
    //------------------------------------------------------------------------- resetRequestCounters --------------------------
    protected  void resetRequestCounters() {
        // Resets every entry in the list, enabled or not; a null list is skipped without error.
        List<? extends  IAdNetwork> networks = getNetworks();
        if(networks!=null) {
            for(IAdNetwork an : networks) {
                an.resetAdRequestCounter();
            }
        }
    }
    //region CONTENT CREATE
    //create pre filtered networks
    private List<IAdNetwork> getPreFiltered(int adType, Activity activity) {
        // Creates new entry objects on every call, so two calls for the same type yield distinct
        // instances bound to this controller. The cases below only concatenate what the factories
        // return, preserving each factory's internal order.
        ArrayList<IAdNetwork> adNetworks = new ArrayList<>();
        switch (adType) {
            // ALL recurses once per leaf type from getSubTypes(ALL), so the list holds banners,
            // interstitials, videos, rewarded ads and walls in that order. The recursion stops
            // because every leaf is a case below. INT_VID_REWARDED takes the same path over its own
            // leaves.
            // Unknown types have no case here and yield an empty list.
            case AdType.ALL:
            case AdType.INT_VID_REWARDED: {
                int[] subTypes = getSubTypes(adType);
                for(int subType : subTypes) {
                    List<IAdNetwork> preFiltered = getPreFiltered(subType,activity);
                    adNetworks.addAll(preFiltered);
                }
                break;
            }
            case AdType.VIDEO: {
                List<VideoAd> vidAdsList = createVidAdsList(activity);
                adNetworks.addAll(vidAdsList);
            } break;
            case AdType.REWARDED: {
                List<RewardedAd> rewardedAdsList = createRewardedAdsList(activity);
                adNetworks.addAll(rewardedAdsList);
            } break;
            case AdType.INTERSTITIAL: {
                List<InterstitialAd> intAdsList = createIntAdsList(activity);
                adNetworks.addAll(intAdsList);
            } break;
            case AdType.BANNER: {
                List<BannerAd> bannerAdsList = createBannerAdsList(activity);
                adNetworks.addAll(bannerAdsList);
            } break;
            case AdType.WALL: {
                List<WallAd> wallAdsList = createWallAdsList(activity);
                adNetworks.addAll(wallAdsList);
            } break;
        }
        return adNetworks;
    }
    //-----------------------------------------------------------------------filter------------------
    //filter networks without selected names
    public void filter(@AdType int adType, boolean exact) {
        // With exact true only entries whose runtime class equals a listed class match; the
        // anonymous subclasses built in the factories, and helper classes such as
        // Black6AdvAdBanner, are not equal to the base classes they extend.
        filter(adType,null,exact);
    }
    //filter networks
    private void filter(@AdType int adType, String[] selectedNetworkNames, boolean exact) {
        // Each class returned for adType is matched separately; an entry that fits several of the
        // listed classes is enabled once per class, which leaves the same final state.
        Class<? extends IAdNetwork>[] classes = getClasses(adType);
        for(Class<? extends IAdNetwork> networkClass : classes) {
            int[] adPositionsByClass = getAdPositionsByClass(networkClass,selectedNetworkNames,exact);
            setAllEnabled(adPositionsByClass, true);
        }
    }
    //region CONST FILTER ARRAYS
    //----------------------------------------------------------------------------- /getClasses---------------------------
    // get allowed classes by type
    private Class<? extends IAdNetwork>[] getClasses(@AdType int adType) {
        // Types without their own case, which includes ALL and INT_VID_REWARDED, fall to the
        // default list of all six classes, so for them banners and walls are included as well as
        // interstitial, video and rewarded entries.
        Class<? extends IAdNetwork>[] classes;
        switch (adType) {
            case AdType.VIDEO: {
                classes = new Class[]{VideoAd.class};
            } break;
            case AdType.REWARDED: {
                classes = new Class[]{RewardedAd.class};
            } break;
            case AdType.INTERSTITIAL: {
                classes = new Class[]{InterstitialAd.class};
            } break;
            case AdType.BANNER: {
               classes = new Class[]{BannerAd.class};
            } break;
            case AdType.WALL: {
                classes =new Class[]{WallAd.class};
            } break;
            default: {
                classes = new Class[]{IntVidAd.class,InterstitialAd.class,VideoAd.class,RewardedAd.class,BannerAd.class,WallAd.class};
            }
        }
        return classes;
    }
    //-------------------------------------------------------------- /getSubTypes --------------------
    private int[] getSubTypes(@AdType int adType) {
        // Leaf types map to a one-element array of themselves. INT_VID_REWARDED becomes
        // {INTERSTITIAL, VIDEO, REWARDED}; the default, taken by ALL and by any unknown value,
        // becomes {BANNER, INTERSTITIAL, VIDEO, REWARDED, WALL}, built by recursing into the cases
        // above.
        int[] subTypes;
        switch(adType) {
            case AdType.WALL: {
                subTypes = new int[]{AdType.WALL};
            } break;
            case AdType.BANNER: {
                subTypes = new int[]{AdType.BANNER};
            } break;
            case AdType.REWARDED: {
                subTypes = new int[]{AdType.REWARDED};
            } break;
            case AdType.VIDEO: {
                subTypes = new int[]{AdType.VIDEO};
            } break;
            case AdType.INTERSTITIAL: {
                subTypes = new int[]{AdType.INTERSTITIAL};
            } break;
            case AdType.INT_VID_REWARDED: {
                subTypes = ArraysManipulation.concat(getSubTypes(AdType.INTERSTITIAL),
                        getSubTypes(AdType.VIDEO),
                        getSubTypes(AdType.REWARDED));
            } break;
            default: {
                subTypes = ArraysManipulation.concat(getSubTypes(AdType.BANNER),
                        getSubTypes(AdType.INT_VID_REWARDED),
                        getSubTypes(AdType.WALL));
            }
        }
        return subTypes;
    }
    //endregion CONST FILTER ARRAYS
    @Override
    public String[] getNetworkList(@AdType int adType, AppConfig settings) {
        // The isInitialized check in setAdsInterface keeps the previous interface when the
        // settings are null or their interface is null or uninitialised.
        setAdsInterface(settings != null ? settings.getAdsInterface() : null);
        setAdsInterface(_adsInterface);
        return getNetworkList(adType);
    }

    @Override
    public String[] getNetworkList(@AdType int adType) {
        // Walks the classes for adType in getClasses order and collects the unit names of entries
        // that isAllowedNetwork accepts against the SDK names the interface reports as enabled.
        // With no interface the allowed list is an empty array and isAllowedNetwork decides what
        // that means. The entries' own enabled flags are not consulted, and an entry assignable to
        // more than one listed class is named once per class.
        List<String> unitNames = new ArrayList<>();
        AdsInterfaces adsInterface = peekAdsInterface();
        String[] allowedNames = adsInterface!=null?adsInterface.getEnabledAdsSDKSafe():new String[]{};
        Class<? extends IAdNetwork>[] classes = getClasses(adType);
        for(Class<? extends IAdNetwork> networkClass : classes) {
            String[] adUnitNameByClass = getAdUnitNameByClass(networkClass,allowedNames);
            unitNames.addAll(ArraysManipulation.asListImpl(adUnitNameByClass));
        }
        return unitNames.toArray(new String[unitNames.size()]);
    }

    //-------------------------------------------------------------/getAdUnitNameByClass ------------------------
    public <A extends IAdNetwork> String[] getAdUnitNameByClass(Class<A> adNetworkClass, String[] allowedNetworkNames) {
        // Null entries are skipped and a null class or list gives an empty array; names are added
        // in list order, duplicates included when two entries share a unit name.
        List<String> names = new ArrayList<>();
        List<? extends IAdNetwork> networks = getNetworks();
        if(networks!=null&&adNetworkClass!=null) {
            for (IAdNetwork n : networks) {
                if (n!=null&&n.isAllowedNetwork(allowedNetworkNames)&&adNetworkClass.isAssignableFrom(n.getClass())) {
                    names.add(n.getAdUnitName());
                }
            }
        }
        return ArraysManipulation.toStringArray(names);
    }
    public NetworkAdController(LinearLayout ll, Activity activity, int adType, String[] selectedNetworkNames) {
        // Passes a null network list, so the main constructor builds the entries from adType
        // through getPreFiltered.
        this(ll, null, activity, adType,selectedNetworkNames);
    }

    public NetworkAdController(LinearLayout ll, Activity activity, int adType) {
        // Passes no selected names, so the filter step in the main constructor enables no entry
        // and each keeps the enabled state it was built with.
        this(ll, activity, adType, null);
    }

    protected void setEnabled(int pos, boolean enabled) {
        // Positions at or past the list size, and null entries, are ignored without error, so
        // callers can pass positions computed against a longer list.
        IAdNetwork network = _networks!=null && _networks.size()>pos ? _networks.get(pos):null;
        if(network != null) {
            network.setEnabled(enabled);
        }
    }

    protected void setShowTitle(int pos, boolean show) {
        // Same range handling as setEnabled: a position beyond the list or a null entry changes
        // nothing.
        IAdNetwork network = _networks!=null && _networks.size()>pos ? _networks.get(pos):null;
        if(network != null) {
            network.setShowTitle(show);
        }
    }
    protected void setAllShowTitle(int[] positions, boolean show) {
        // A null array is treated as no positions; each position is checked individually by
        // setShowTitle.
        if(positions != null) {
            for (int pos : positions) {
                setShowTitle(pos, show);
            }
        }
    }

    protected void disableAllTitle() {
        List<? extends IAdNetwork> networks = getNetworks();
        // A null list gives a count of -1 so the loop never runs; otherwise every position is
        // passed through setShowTitle, which does its own range and null checks.
        int count = networks!=null?networks.size():-1;
        for(int pos=0;pos<count;pos++) {
            setShowTitle(pos,false);
        }
    }

    protected void setButtonText(int pos, String buttonText) {
        // Only entries assignable to IntVidAd receive the text; any other entry at that position,
        // or a null one, is skipped without error.
        IAdNetwork network = _networks.size()>pos ? _networks.get(pos):null;
        if(network != null && IntVidAd.class.isAssignableFrom(network.getClass())) {
            ((IntVidAd)network).setButtonText(buttonText);
        }
    }

    protected void setAllEnabled(int[] positions, boolean enabled) {
        // A null array is treated as no positions; each position is handled by setEnabled with its
        // own range check.
        if(positions != null) {
            for (int pos : positions) {
                setEnabled(pos, enabled);
            }
        }
    }

    private void disableAll() {
        List<? extends IAdNetwork> networks = getNetworks();
        int count = networks!=null?networks.size():-1;
        for(int pos=0;pos<count;pos++) {
           setEnabled(pos,false);
        }
    }

    public void setAllButtonsText(int[] positions,String buttonText) {
        // A null array changes nothing; positions whose entry is not an IntVidAd are skipped by
        // setButtonText.
        if(positions != null) {
            for(int pos : positions) {
                setButtonText(pos,buttonText);
            }
        }
    }

    //-----------------------------------------------------------------------getAdPositionsByClass------------------
    protected <A extends IAdNetwork> int[] getAdPositionsByClass(Class<A> adNetworkClass, String[] selectedNetworkNames, boolean exact) {
        // pos advances for every entry, matched or not, so the result holds indices into the whole
        // list. For example, with entries [banner "A", interstitial "B", banner "C"],
        // BannerAd.class and names {"A","C"}, the scan yields {0, 2}. A null class, list or name
        // array gives an empty array.
        List<Integer> positions = new ArrayList<>();
        List<? extends IAdNetwork> networks = getNetworks();
        int pos = 0;
        if(networks!=null&&adNetworkClass!=null) {
            for (IAdNetwork n : networks) {
                if ((exact?adNetworkClass.equals(n.getClass()):adNetworkClass.isAssignableFrom(n.getClass()))&&selectedNetworkNames!=null&&isPresentInList(n,selectedNetworkNames)) {
                    positions.add(pos);
                }
                pos++;
            }
        }
        return ArraysManipulation.toIntArray(positions);
    }
    //-------------------------------------------------------------------------isPresentInList----------------------------
    private boolean isPresentInList(IAdNetwork n, String[] selectedNetworkNames) {
        // Compares with equals, so matching is exact and case-sensitive; the first equal name ends
        // the scan, and duplicate names in the array make no difference to the result.
        boolean present = false;
        if(n!=null&&selectedNetworkNames!=null) {
            for (String name : selectedNetworkNames) {
                if(n.getAdUnitName().equals(name)) {
                   present = true;
                   break;
                }
            }
        }
        return present;
    }
    public VirtualCurrencyAccount getVirtualCurrencyAccount() {
        return _virtualCurrencyAccount;
    }
    /**
     * This stores the account. It must be called before the lists are built,
     * because the HTML5 banners receive the account at construction.
     */
    public void setVirtualCurrencyAccount(VirtualCurrencyAccount virtualCurrencyAccount) {
        this._virtualCurrencyAccount = virtualCurrencyAccount;
    }
    //region LISTS
    //-------------------------------------------------------------------setKeyWords()---------------------
    public void setKeyWords(String[] keyWords) {
        // Stores the caller's array itself; null is allowed and read back as an empty array.
        // Entries that build keyword requests at load time pick up the new words on their next
        // request.
        this._keywords = keyWords;
    }
    //-------------------------------------------------------------------getKeyWords()---------------------
    private String[] getKeyWords() {
        return _keywords!=null?_keywords:new String[0];
    }
    //-------------------------------------------------------------------createBannerAdsList---------------------
    protected List<BannerAd> createBannerAdsList(final Activity activity) {
        // Builds one entry per banner SDK in a fixed order, which becomes the position order in
        // _networks. Each anonymous BannerAd supplies getNewAdView to create the SDK view,
        // requestContent to start a load on the view returned by getAdView(getAdContext()), and
        // usually destroy to release it. Most unit ids come from the delegate's getTestUnits keyed
        // by a name string.
        List<BannerAd> networks = new ArrayList<>();
        // Captured once for the whole list; the fixed 320×50 sizes below are scaled by dm.density
        // and rounded, e.g. density 2.0 gives 640×100 pixels and 1.5 gives 480×75.
        final DisplayMetrics dm = UtilsGraphicBase.getDisplayMetrics(activity);
        // AdMob BANNER
        BannerAd<AdView> adMobSmartBanner = new BannerAd<AdView>("AdMob", "Admob Banner Smart Banner", getAdsInterfaceDelegateSafe().getTestUnits("AdMobBannerUnitId"), activity) {
            @Override
            public AdView getNewAdView(Context adContext) {
                AdView adView = new AdView(adContext);
                adView.setAdSize(AdSize.SMART_BANNER);
                adView.setAdListener(new TestAdMobListener());
                adView.setAdUnitId(getAdUnit());
                return adView;
            }

            protected AdRequest getAdRequest() {
                // Rebuilt on every load so location, birth date and keywords reflect the
                // controller's state at that moment. This is the only AdMob request in the class
                // that sets child-directed treatment and adds keywords.
                AdRequest.Builder builder = new AdRequest.Builder();
                if (NetworkAdController.this.hasLocation()) {
                    builder.setLocation(NetworkAdController.this.getLocation());
                }
                builder.tagForChildDirectedTreatment(false);
                builder.setBirthday(NetworkAdController.this.getBirthDate());
                for (String kw : NetworkAdController.this.getKeyWords()) {
                    builder.addKeyword(kw);
                }
                return builder.build();
            }

            @Override
            protected void requestContent() throws Exception {
                // A null view means the load is skipped silently; the same null guard protects
                // each requestContent and destroy in this list that goes through getAdView.
                AdView adView = getAdView(getAdContext());
                if(adView!=null) {
                    adView.loadAd(getAdRequest());
                }
            }

            @Override
            public void destroy() {
                AdView adView = getAdView(getAdContext());
                if(adView!=null) {
                    adView.destroy();
                }
            }
        };
        networks.add(adMobSmartBanner);


        // Facebook Banner
        BannerAd<com.facebook.ads.AdView> facebookBanner = new BannerAd<com.facebook.ads.AdView>("FacebookAudNet", "Facebook Banner", getAdsInterfaceDelegateSafe().getTestUnits("FacebookBannerUnitId"), activity) {
            @Override
            public com.facebook.ads.AdView getNewAdView(Context adContext) {
                // The Facebook view takes the unit id in its constructor with a fixed 50-dp
                // height, so the id must be available when the view is created rather than at
                // request time.
                com.facebook.ads.AdView adA = new com.facebook.ads.AdView(adContext, getAdUnit(), com.facebook.ads.AdSize.BANNER_HEIGHT_50);
                adA.setAdListener(new TestFbInterstitialAdListener());
                return adA;
            }

            @Override
            public void requestContent() {
                com.facebook.ads.AdView adView = getAdView(getAdContext());
                if(adView!=null) {
                    adView.loadAd();
                }
            }

            @Override
            public void destroy() {
                com.facebook.ads.AdView adView = getAdView(getAdContext());
                if(adView!=null) {
                    adView.destroy();
                }
            }
        };
        networks.add(facebookBanner);


        // appLovin Banner
        BannerAd<AppLovinAdView> appLovinBanner = new BannerAd<AppLovinAdView>("AppLovin", "Applovin Banner","ApplovinBannerUnitId", activity) {

            @Override
            public AppLovinAdView getNewAdView(Context adContext) {
                // The context is cast to Activity, so this entry requires getNewAdView to be
                // called with an Activity; any other context type throws ClassCastException here.
                AppLovinAdView adView = new AppLovinAdView(AppLovinAdSize.BANNER,(android.app.Activity) adContext);
                // Fills its parent both ways and centres within a FrameLayout parent.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
                adView.setLayoutParams(params);
                // The load listener drives the slot's visibility through the base class's
                // setVisibility: a received ad shows it and a failed load hides it, passing the
                // same context the view was built with.
                adView.setAdLoadListener(new TestAppLovinListener(){
                    @Override
                    public void adReceived(AppLovinAd ad) {
                        super.adReceived(ad);
                        setVisibility(adContext,true);
                    }

                    @Override
                    public void failedToReceiveAd(int code) {
                        super.failedToReceiveAd(code);
                        setVisibility(adContext,false);
                    }
                });
                return adView;
            }

            @Override
            protected void requestContent() throws Exception {
                AppLovinAdView adView = getAdView(getAdContext());
                if(adView!=null) {
                    adView.loadNextAd();
                }
            }

            @Override
            public void destroy() {
                AppLovinAdView adView = getAdView(getAdContext());
                if(adView!=null) {
                    adView.destroy();
                }
            }

        };
        networks.add(appLovinBanner);
        // Tappx Banner
        BannerAd<TappxBanner> tappxBanner = new BannerAd<TappxBanner>("Tappx", "TAPPX Banner", getAdsInterfaceDelegateSafe().getTestUnits("TappxBannerTestUnitId"), activity) {
            //getAdRequest
            public com.tappx.sdk.android.AdRequest getAdRequest() {
                // Each keyword is followed by ByteSymbols.COMMA_STRING, so the separator also
                // trails the last word; the string is rebuilt on every request from the current
                // keyword array.
                String keywords = ByteSymbols.EMPTY;
                for(String kw : NetworkAdController.this.getKeyWords()) {
                    keywords += kw + ByteSymbols.COMMA_STRING;
                }
                // The joined keywords, the user's age and a gender chosen by isMale are applied to
                // a new request each time this method runs.
                com.tappx.sdk.android.AdRequest request = new com.tappx.sdk.android.AdRequest()
                        .a(keywords)
                        .b(NetworkAdController.this.getUserAge())
                        .a(NetworkAdController.this.isMale() ? com.tappx.sdk.android.AdRequest.Gender.MALE : com.tappx.sdk.android.AdRequest.Gender.FEMALE);
                return request;
            }
            //requestContent()
            @Override
            protected void requestContent() throws Exception {
                TappxBanner adView = getAdView(getAdContext());
                if(adView!=null) {
                    adView.loadAd(getAdRequest());
                }

            }

            @Override
            public TappxBanner getNewAdView(Context adContext) {
                // The view is built with the unit id at creation, set to smart-banner size and
                // left to refresh on its own after the first load.
                TappxBanner adView = new TappxBanner(adContext, getAdUnit());
                adView.setAdSize(TappxBanner.AdSize.SMART_BANNER);
                adView.setEnableAutoRefresh(true);
                return adView;
            }

            @Override
            public void destroy() {
               super.destroy();
                TappxBanner adView = getAdView(getAdContext());
                if(adView!=null) {
                    adView.b();
                }
            }
        };
        networks.add(tappxBanner);
        // AOL Banner
        BannerAd<View> aolBanner = new BannerAd<View>("AOL", "AOL Banner", getAdsInterfaceDelegateSafe().getTestUnits("AolBannerUnitId"), activity) {

            // Set as a side effect of getNewAdView; requestContent checks it, so no request goes
            // out until the view has been created.
            public InlineAd _inlineAd;
            // One metadata object, fixed to banner size, is reused for every request this entry
            // makes.
            final InlineAd.InlineAdMetadata _inlineAdMetadata = new InlineAd.InlineAdMetadata().setAdSize(InlineAd.AdSize.BANNER);

            @Override
            public View getNewAdView(final Context adContext) {
                LinearLayout bannerBox;
                bannerBox = new LinearLayout(adContext);
                // If createInstance throws MMException the stack trace is printed and the empty
                // box is still returned; when no earlier call succeeded, _inlineAd stays null and
                // requestContent does nothing.
                try {
                    // Create an InlineAd instance passing in the placement ID and the parent View.
                    _inlineAd = InlineAd.createInstance(getAdUnit(), bannerBox);
                    _inlineAd.setListener(new TestAolListener() {
                        @Override
                        public void onRequestSucceeded(InlineAd inlineAd) {
                            super.onRequestSucceeded(inlineAd);
                            setVisibility(adContext,true);
                        }

                        @Override
                        public void onRequestFailed(InlineAd inlineAd, InlineAd.InlineErrorStatus inlineErrorStatus) {
                            super.onRequestFailed(inlineAd, inlineErrorStatus);
                            setVisibility(adContext,false);
                        }
                    });
                } catch (MMException ex) {
                    ex.printStackTrace();
                }

                return bannerBox;
            }


            @Override
            protected void requestContent() {
                if(_inlineAd!=null) {
                    // Sets a refresh interval of 15000 ms, i.e. 15 seconds, before each request.
                    _inlineAd.setRefreshInterval(15000);
                    _inlineAd.request(_inlineAdMetadata);
                }
            }
        };
        networks.add(aolBanner);
        // Flurry Banner
        BannerAd<View> flurryBanner1 = new BannerAd<View>("Flurry", "Flurry Banner", getAdsInterfaceDelegateSafe().getTestUnits("FlurryBannerUnitId"), activity) {
            public FlurryAdBanner _flurryAdBanner;
            @Override
            public View getNewAdView(final Context adContext) {
                LinearLayout bannerAdViewLayout = new LinearLayout(adContext);
                // View creation already starts a fetch on its own; requestContent later calls
                // fetchAndDisplayAd on the same banner object.
                _flurryAdBanner = new FlurryAdBanner(adContext, bannerAdViewLayout, getAdUnit());
                _flurryAdBanner.setListener(new TestFlurryBannerListener());
                _flurryAdBanner.fetchAd();
                return bannerAdViewLayout;
            }

            @Override
            public void requestContent() {
                if(_flurryAdBanner!=null) {
                    _flurryAdBanner.fetchAndDisplayAd();
                }
            }

            @Override
            public void destroy() {
                if(_flurryAdBanner!=null) {
                    _flurryAdBanner.destroy();
                }
            }
        };
        networks.add(flurryBanner1);
        // RevMob Banner
        BannerAd<RevMobBanner> revMobBanner = new BannerAd<RevMobBanner>("RevMob", "RevMob Banner", getAdsInterfaceDelegateSafe().getTestUnits("RevMobBannerTestUnitId"), activity) {
            @Override
            public RevMobBanner getNewAdView(final Context adContext) {
                // Needs an Activity context, as the cast shows; the banner is set to show and
                // reload itself once loaded, and is fixed to the density-scaled 320×50 size.
                RevMobBanner bannerLayout = new RevMobBanner((android.app.Activity)adContext, new TestRevMobAdsListener());
                bannerLayout.setPlacementId(getAdUnit());
                bannerLayout.setAutoShow(true);
                bannerLayout.setAutoReload(true);
                LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(Math.round(320 * dm.density),Math.round(50 * dm.density));
                bannerLayout.setLayoutParams(lParams);
                return bannerLayout;
            }

            @Override
            protected void requestContent() throws Exception {
                RevMobBanner adView = getAdView(getAdContext());
                if(adView!=null) {
                    adView.load();
                }
            }

            @Override
            public void destroy() {
                RevMobBanner adView = getAdView(getAdContext());
                if(adView!=null) {
                    adView.release();
                }
            }
        };
        networks.add(revMobBanner);
        // MobFox Banner
        BannerAd<Banner> mobFoxBanner = new BannerAd<Banner>("MobFox", "MobFox Banner", getAdsInterfaceDelegateSafe().getTestUnits("MobFoxBannerTestUnitId"), activity) {
            @Override
            public Banner getNewAdView(final Context adContext) {
                final Banner banner = new Banner(adContext);
                banner.setLayoutParams(new LinearLayout.LayoutParams(Math.round(320 * dm.density),Math.round(50 * dm.density)));
                banner.setVisibility(View.GONE); // by default hide the banner, let the listener show it
                banner.setInventoryHash(getAdUnit());
                banner.setLoadAdListener(new TestMobFoxWebViewAdListener(){
                    @Override
                    public void onAdResponse(MobFoxWebView view, JSONObject bannerJSON) {
                        super.onAdResponse(view,  bannerJSON);
                        banner.setVisibility(View.VISIBLE);

                    }

                    @Override
                    public void onNoAd(MobFoxWebView view) {
                        super.onNoAd(view);
                        banner.setVisibility(View.GONE);
                    }
                });
                banner.setSmart(true);
                // Location is read once, when the view is built; a later setLocation call reaches
                // this banner only when a new view is created.
                if(NetworkAdController.this.hasLocation()) {
                    banner.setLocation(NetworkAdController.this.getLocation());
                }
                banner.setAutoplay(String.valueOf(true));
                return banner;
            }
            @Override
            protected void requestContent() throws Exception {
                Banner adView = getAdView(getAdContext());
                if(adView!=null) {
                    adView.load();
                }
            }
        };
        networks.add(mobFoxBanner);
        // StartApp Banner
        BannerAd<com.startapp.android.publish.ads.banner.Banner> startAppBannerA = new BannerAd<com.startapp.android.publish.ads.banner.Banner>("StartApp", "StartApp Banner",null, activity) {

            // Age and coordinates are copied into the preferences when the view is built; with no
            // location, only the age is set.
            public AdPreferences getAdPreferences() {
                AdPreferences prefs = new AdPreferences();
                prefs.setAge(NetworkAdController.this.getUserAge());
                Location location = NetworkAdController.this.getLocation();
                if(location!=null) {
                    prefs.setLongitude(location.getLongitude());
                    prefs.setLatitude(location.getLatitude());
                }
                return prefs;
            }

            @Override
            public com.startapp.android.publish.ads.banner.Banner getNewAdView(final Context adContext) {
                com.startapp.android.publish.ads.banner.Banner startAppBanner = new com.startapp.android.publish.ads.banner.Banner(adContext,getAdPreferences());
                LinearLayout.LayoutParams b1layout = new LinearLayout.LayoutParams(Math.round(320 * dm.density), Math.round(50 * dm.density));
                startAppBanner.setLayoutParams(b1layout);
                startAppBanner.setBannerListener(new TestStartAppBannerListener() {
                    @Override
                    public void onReceiveAd(View banner) {
                        super.onReceiveAd(banner);
                        startAppBanner.showBanner();  // Call when receiving an Ad
                    }

                    @Override
                    public void onFailedToReceiveAd(View banner) {
                        super.onFailedToReceiveAd(banner);
                        startAppBanner.hideBanner();  // Call when failed receiving an Ad
                    }
                });
                return startAppBanner;
            }

            @Override
            protected void requestContent() throws Exception {
                com.startapp.android.publish.ads.banner.Banner adView = getAdView(getAdContext());
                if(adView!=null) {
                    // requestContent calls showBanner on the existing view rather than issuing a
                    // separate load call.
                    adView.showBanner();
                }
            }

            @Override
            public void destroy() {
               super.destroy();
               com.startapp.android.publish.ads.banner.Banner adView = getAdView(getAdContext());

            }
        };
        networks.add(startAppBannerA);
        // Smaato Banner
        BannerAd<BannerView> smaatoBanner = new BannerAd<BannerView>("Smaato", "Smaato Banner", getAdsInterfaceDelegateSafe().getTestUnits("SmaatoBannerTopUnitId"), activity) {

            @Override
            public BannerView getNewAdView(final Context adContext) {
                BannerView banner = new BannerView(adContext);
                banner.addAdListener(new TestSmaatoBannerListener());
                AdSettings adSettings = new AdSettings();
                // Long.parseLong throws NumberFormatException when the unit id or the
                // smaato_publisher_id module value is null or not a decimal number, and that
                // exception leaves getNewAdView.
                adSettings.setAdspaceId(Long.parseLong(getAdUnit()));
                adSettings.setPublisherId(Long.parseLong(NetworkAdController.this.getAdsInterfaceDelegateSafe().getAdsModule("smaato_publisher_id")));
                adSettings.setAdDimension(AdDimension.DEFAULT);
                adSettings.setFormatStrict(true);
                banner.setAdSettings(adSettings);
                banner.setAutoReloadEnabled(true);
                return banner;
            }

            @Override
            public void requestContent() {
                BannerView adView = getAdView(getAdContext());
                if(adView!=null) {
                    adView.asyncLoadNewBanner();
                }
            }

            @Override
            public void destroy() {
                BannerView adView = getAdView(getAdContext());
                if(adView!=null) {
                    adView.destroy();
                }
            }
        };
        networks.add(smaatoBanner);
        // InMobi Banner
        BannerAd<InMobiBanner> inMobiBannerAd = new BannerAd<InMobiBanner>("InMobi", "InMobi Banner", getAdsInterfaceDelegateSafe().getTestUnits("InMobiBannerPlacementId"), activity) {
            @Override
            public InMobiBanner getNewAdView(final Context adContext) {
                // The banner starts hidden and at the density-scaled 320×50 size; its listener
                // shows it on a successful load and hides it on failure, through the base class's
                // setVisibility.
                LinearLayout.LayoutParams b1layout = new LinearLayout.LayoutParams(Math.round(320 * dm.density), Math.round(50 * dm.density));
                // Built with getActivity() rather than the adContext argument, and with the unit
                // id parsed as a long, which must therefore be numeric.
                InMobiBanner banner = new InMobiBanner(getActivity(), Long.parseLong(getAdUnit()));
                banner.setVisibility(View.GONE);
                banner.setLayoutParams(b1layout);
                banner.setListener(new TestInMobiBannerListener(){
                    @Override
                    public void onAdLoadSucceeded(InMobiBanner inMobiBanner) {
                        super.onAdLoadSucceeded(inMobiBanner);
                        setVisibility(adContext,true);
                    }

                    @Override
                    public void onAdLoadFailed(InMobiBanner inMobiBanner, InMobiAdRequestStatus adRequestStatus) {
                        super.onAdLoadFailed(inMobiBanner, adRequestStatus);
                        setVisibility(adContext,false);
                    }
                });
                return banner;
            }

            @Override
            public void requestContent() {
                InMobiBanner adView = getAdView(getAdContext());
                if(adView!=null) {
                    adView.load();
                }
            }
        };
        networks.add(inMobiBannerAd);
        // ADCASH
        BannerAd<AdcashBannerView> bannerAdCash = new BannerAd<AdcashBannerView>("AdCash", "AdCash Banner", getAdsInterfaceDelegateSafe().getTestUnits("AdCashBannerUnitId"), activity) {
            @Override
            public AdcashBannerView getNewAdView(Context adContext) {
                AdcashBannerView adView = new AdcashBannerView(adContext);
                adView.setAdListener(new TestAdCashListener());
                adView.setAdZoneId(getAdUnit());
                return adView;
            }

            @Override
            protected void requestContent() throws Exception {
                AdcashBannerView adView = getAdView(getAdContext());
                if(adView!=null) {
                    adView.loadAd();
                }
            }

            @Override
            public void destroy() {
                AdcashBannerView adView = getAdView(getAdContext());
                if(adView!=null) {
                    adView.destroy();
                }
            }
        };
        networks.add(bannerAdCash);
        // AdMob 300x250
        BannerAd<AdView> adMob300x250Banner = new BannerAd<AdView>("AdMob", "Admob Banner 300x250", getAdsInterfaceDelegateSafe().getTestUnits("AdMobBannerUnitId2"), activity) {
            @Override
            public AdView getNewAdView(Context adContext) {
                AdView adView = new AdView(adContext);
                adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
                adView.setAdListener(new TestAdMobListener());
                adView.setAdUnitId(getAdUnit());
                return adView;
            }

            protected AdRequest getAdRequest() {
                AdRequest.Builder builder = new AdRequest.Builder();
                if(NetworkAdController.this.hasLocation()) {
                    builder.setLocation(NetworkAdController.this.getLocation());
                }
                builder.setBirthday(NetworkAdController.this.getBirthDate());
                return builder.build();
            }

            @Override
            protected void requestContent() throws Exception {
                AdView adView = getAdView(getAdContext());
                if(adView!=null) {
                    adView.loadAd(getAdRequest());
                }
            }

            @Override
            public void destroy() {
                AdView adView = getAdView(getAdContext());
                if(adView!=null) {
                    adView.destroy();
                }
            }
        };
        networks.add(adMob300x250Banner);
        // HTML5 SMALL BANNER
        networks.add(new Black6AdvAdBanner("HTML5 Games Small Banner", getAdsInterfaceDelegateSafe().getTestUnits("B6AdvSmallBannerTestUnitId"), activity, getVirtualCurrencyAccount()));
        // HTML5 LARGE BANNER
        networks.add(new Black6AdvAdBanner("HTML5 Games Large Banner", getAdsInterfaceDelegateSafe().getTestUnits("B6AdvLargeBannerTestUnitId"), activity, R.xml.blackdev6_banner2, getVirtualCurrencyAccount()));
        return networks;
    }
    //---------------------------------------------------------------------------------createIntAdsList---------------------
    protected List<InterstitialAd> createIntAdsList(final Activity activity) {
        // Interstitial entries share one pattern: requestContent disables the button, lazily
        // creates the SDK object and its listener, then starts a load; the load callback enables
        // the button; show disables it before displaying. Most failure, close or show callbacks
        // call requestAdDelayed. SDK objects live in fields of each anonymous class, so repeated
        // requests reuse the same object and listener until destroy clears them.
        List<InterstitialAd> networks = new ArrayList<>();
        // ADMOB INTERSTITIAL
        InterstitialAd interstitialAdMob = new InterstitialAd("AdMob", "AdMob Interstitial", getAdsInterfaceDelegateSafe().getTestUnits("AdMobInterstitialUnitId"), activity) {
            public com.google.android.gms.ads.InterstitialAd _interstitialAd;
            @Override
            protected void requestContent() throws Exception {
                disableButton();
                if(_interstitialAd==null) {
                    _interstitialAd = new com.google.android.gms.ads.InterstitialAd(getAdContext());
                    _interstitialAd.setAdUnitId(getAdUnit());
                    _interstitialAd.setAdListener(new TestAdMobListener(){
                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            enableButton();
                            // Only this AdMob interstitial resets its request counter after a
                            // successful load; no other entry in this list calls
                            // resetAdRequestCounter.
                            resetAdRequestCounter();
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            super.onAdFailedToLoad(errorCode);
                            requestAdDelayed();
                        }

                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            requestAdDelayed();
                        }

                        @Override
                        public void onAdOpened() {
                            super.onAdOpened();
                        }
                    });
                }
                // A load is started on every requestContent, whether the object was just created
                // or reused from an earlier call.
                _interstitialAd.loadAd(getAdRequest());
            }

            protected AdRequest getAdRequest() {
                AdRequest.Builder builder = new AdRequest.Builder();
                if(NetworkAdController.this.hasLocation()) {
                    builder.setLocation(NetworkAdController.this.getLocation());
                }
                builder.setBirthday(NetworkAdController.this.getBirthDate());
                return builder.build();
            }

            @Override
            protected void show() throws Exception {
                // Shows only when the SDK reports a loaded ad; otherwise the call returns without
                // touching the button.
                if(_interstitialAd!=null&&_interstitialAd.isLoaded()) {
                    disableButton();
                    _interstitialAd.show();
                }
            }

            @Override
            public void destroy() {
               // Runs the base cleanup, then drops the object so the next requestContent creates a
               // new interstitial with a new listener.
               super.destroy();
                if(_interstitialAd!=null) {
                    _interstitialAd = null;
                }
            }
        };
        networks.add(interstitialAdMob);
        // FACEBOOK INTERSTITIAL
        InterstitialAd facebookInterstitial = new InterstitialAd("FacebookAudNet", "Facebook Interstitial", getAdsInterfaceDelegateSafe().getTestUnits("FacebookInterstitialUnitId"), activity) {
           public com.facebook.ads.InterstitialAd _interstitialAd;
            @Override
            public void requestContent() {
                disableButton();
                if(_interstitialAd==null) {
                    // The unit id is bound at construction; the object and its listener are
                    // created only while the field is null.
                    _interstitialAd = new com.facebook.ads.InterstitialAd(getAdContext(), getAdUnit());

                    _interstitialAd.setAdListener(new TestFbInterstitialAdListener(){

                        @Override
                        public void onAdLoaded(Ad ad) {
                            super.onAdLoaded(ad);
                            enableButton();
                        }

                        @Override
                        public void onInterstitialDisplayed(Ad ad) {
                            super.onInterstitialDisplayed(ad);
                        }

                        @Override
                        public void onInterstitialDismissed(Ad ad) {
                            super.onInterstitialDismissed(ad);
                            requestAdDelayed();
                        }

                        @Override
                        public void onError(Ad ad, AdError adError) {
                            super.onError(ad, adError);
                            requestAdDelayed();

                        }
                    });
                }
                _interstitialAd.loadAd();
            }

            @Override
            public void show() {
                if(_interstitialAd!=null && _interstitialAd.isAdLoaded()) {
                    disableButton();
                    _interstitialAd.show();
                }
            }

            @Override
            public void destroy() {
               // Releases the SDK object and clears the field, so a later request builds a fresh
               // one.
               if(_interstitialAd!=null) {
                   _interstitialAd.destroy();
                   _interstitialAd = null;
               }
            }
        };
        networks.add(facebookInterstitial);
        // TAPJOY INTERSTITIAL
        InterstitialAd tapJoyInterstitial = new InterstitialAd("TapJoy", "TapJoy Interstitial",getAdsInterfaceDelegateSafe().getTapJoyPlacements("ewall_interstitial"), activity) {
            public TJPlacement _tapJoyPlacement;
            @Override
            protected void requestContent() throws Exception {
                disableButton();
                if(_tapJoyPlacement == null) {
                    // setActivity is called before getPlacement so the SDK has the controller's
                    // activity when the placement is made; both happen only once per entry.
                    Tapjoy.setActivity(activity);
                    _tapJoyPlacement = Tapjoy.getPlacement(getAdUnit(), new TestTapJoyPlacementListener(){
                        @Override
                        public void onContentReady(TJPlacement tjPlacement) {
                            super.onContentReady(tjPlacement);
                            enableButton();
                        }
                    });
                }
                // Content is requested every time; only onContentReady is overridden, so the
                // button stays disabled until content is ready.
                _tapJoyPlacement.requestContent();
            }

            @Override
            protected void show() throws Exception {
                if(_tapJoyPlacement!=null) {
                    disableButton();
                    _tapJoyPlacement.showContent();
                }
            }

            @Override
            public void destroy() {
                super.destroy();
                if(_tapJoyPlacement!=null) {
                    _tapJoyPlacement = null;
                }
            }
        };
        networks.add(tapJoyInterstitial);
        // AOL INTERSTITIAL
        InterstitialAd aolInterstitial = new InterstitialAd("AOL", "AOL Interstitial", getAdsInterfaceDelegateSafe().getTestUnits("AolInterstitialUnitId"), activity) {

            public com.millennialmedia.InterstitialAd _interstitialAd;
            @Override
            protected void requestContent() throws Exception {
                disableButton();
                if(_interstitialAd==null) {
                    _interstitialAd = com.millennialmedia.InterstitialAd.createInstance(getAdUnit());
                    _interstitialAd.setListener(new TestAolInterstitialListener() {
                        @Override
                        public void onLoadFailed(com.millennialmedia.InterstitialAd ad, com.millennialmedia.InterstitialAd.InterstitialErrorStatus errorStatus) {
                            super.onLoadFailed(ad, errorStatus);
                            requestAdDelayed();
                        }

                        @Override
                        public void onLoaded(com.millennialmedia.InterstitialAd ad) {
                            super.onLoaded(ad);
                            enableButton();
                        }

                        @Override
                        public void onShown(com.millennialmedia.InterstitialAd ad) {
                            super.onShown(ad);
                            requestAdDelayed();
                        }
                    });
                }
                // Loads with the activity captured by the factory rather than getAdContext(),
                // passing null as the second argument.
                _interstitialAd.load(activity, null);
            }

            @Override
            protected void show() {
                if(_interstitialAd!=null) {
                    // Errors thrown by show are printed; the button has already been disabled by
                    // then and stays so.
                    try {
                        disableButton();
                        _interstitialAd.show(activity);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void destroy() {
                super.destroy();
                if(_interstitialAd!=null) {
                    _interstitialAd.destroy();
                    _interstitialAd = null;
                }
            }
        };
        networks.add(aolInterstitial);
        // FLURRY INTERSTITIAL
        InterstitialAd flurryInt = new InterstitialAd("Flurry", "Flurry Interstitial", getAdsInterfaceDelegateSafe().getTestUnits("FlurryInterstitialUnitId"), activity) {

            public FlurryAdInterstitial _flurryInt;

            @Override
            public void requestContent() {
                disableButton();
                if(_flurryInt==null) {
                    // Created once with the context and unit; onClose and onError add nothing
                    // beyond their superclass calls here, and only onFetched enables the button.
                    _flurryInt = new FlurryAdInterstitial(getAdContext(), getAdUnit());
                     _flurryInt.setListener(new TestFlurryInterstitialListener(){
                       @Override
                        public void onFetched(FlurryAdInterstitial interstitialAd) {
                            super.onFetched(interstitialAd);
                            enableButton();
                        }

                         @Override
                         public void onClose(FlurryAdInterstitial interstitialAd) {
                            super.onClose(interstitialAd);
                         }

                         @Override
                        public void onError(FlurryAdInterstitial ad, FlurryAdErrorType error, int errorCode) {
                            super.onError(ad, error, errorCode);

                        }
                    });
                }
                _flurryInt.fetchAd();

            }

            @Override
            public void show() {
                if(_flurryInt!=null && _flurryInt.isReady()) {
                    disableButton();
                    _flurryInt.displayAd();
                }
            }

            @Override
            public void destroy() {
                super.destroy();
                if(_flurryInt!=null) {
                    _flurryInt.destroy();
                    _flurryInt = null;
                }
            }
        };
        networks.add(flurryInt);
        // FYBER INTERSTITIAL
        InterstitialAd fyberInterstitial = new InterstitialAd("Fyber", "Fyber Interstitial", null, activity) {
            public Intent _intent;
            @Override
            protected void requestContent() throws Exception {
                disableButton();
                // A request is sent only while no intent is held, so a second requestContent
                // before show does nothing; the callback stores the intent and enables the button.
                if(_intent==null) {
                    InterstitialRequester.create(new TestFyberRequestCallback(){
                        @Override
                        public void onAdAvailable(Intent intent) {
                            super.onAdAvailable(intent);
                            _intent = intent;
                            enableButton();
                        }

                        @Override
                        public void onRequestError(RequestError requestError) {
                            super.onRequestError(requestError);
                            requestAdDelayed();
                        }

                        @Override
                        public void onAdNotAvailable(AdFormat adFormat) {
                            super.onAdNotAvailable(adFormat);
                            requestAdDelayed();
                        }
                    }
                    ).request(getAdContext());
                }
            }

            @Override
            protected void show() throws Exception {
                // The button is disabled even when no intent is held, before the check.
                disableButton();
                if(_intent!=null) {
                    // Starts the stored activity and clears the intent at once, so each intent is
                    // used once and the next requestContent asks for a new one.
                    getAdContext().startActivity(_intent);
                    dereference();
                }
            }

            @Override
            public void destroy() {
                super.destroy();
                dereference();
            }

            private void dereference() {
                _intent = null;
            }
        };
        networks.add(fyberInterstitial);
        // AdCash INTERSTITIAL
        InterstitialAd adCashInterstitial = new InterstitialAd("AdCash", "AdCash Interstitial", getAdsInterfaceDelegateSafe().getTestUnits("AdCashInterstitialUnitId"), activity) {
            public AdcashInterstitial _adcashInterstitial;
            @Override
            protected void requestContent() throws Exception {
                disableButton();
                if(_adcashInterstitial==null) {
                    _adcashInterstitial = new AdcashInterstitial(getAdUnit());
                    _adcashInterstitial.setAdListener(new TestAdCashListener() {
                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            enableButton();
                        }

                        @Override
                        public void onAdFailedToLoad(AdcashError error) {
                            super.onAdFailedToLoad(error);
                            requestAdDelayed();

                        }

                        @Override
                        public void onAdOpened() {
                            super.onAdOpened();
                            requestAdDelayed();
                        }
                    });

                }
                // Loads on every request; onAdOpened calls requestAdDelayed as soon as the ad
                // opens.
                _adcashInterstitial.loadAd();
            }

            @Override
            protected void show() throws Exception {
                if(_adcashInterstitial != null &&_adcashInterstitial.isAdReady()) {
                    disableButton();
                   _adcashInterstitial.show(getActivity());
                }
            }

            @Override
            public void destroy() {
                if(_adcashInterstitial != null) {
                    _adcashInterstitial.destroy();
                    _adcashInterstitial = null;
                }
            }
        };
        networks.add(adCashInterstitial);
        // Applovin Interstitial
        InterstitialAd appLovinInterstitial = new InterstitialAd("AppLovin", "Applovin Interstitial", getAdsInterfaceDelegateSafe().getTestUnits("ApplovinInterstitialUnitId"), activity) {
            public AppLovinInterstitialAdDialog _iad;
            @Override
            protected void requestContent() throws Exception {
                disableButton();
                if(_iad==null) {
                    final AppLovinSdk sdk = AppLovinSdk.getInstance(getAdContext());
                    // The dialog is created from the SDK instance for the ad context and the
                    // entry's activity; its load listener enables the button on receipt and calls
                    // requestAdDelayed on failure.
                    _iad = AppLovinInterstitialAd.create(sdk, getActivity());
                    _iad.setAdLoadListener(new TestAppLovinListener(){
                        @Override
                        public void adReceived(AppLovinAd appLovinAd) {
                            super.adReceived(appLovinAd);
                            enableButton();
                        }

                        @Override
                        public void failedToReceiveAd(int i) {
                            super.failedToReceiveAd(i);
                            requestAdDelayed();
                        }
                    });
                }
            }

            @Override
            protected void show() throws Exception {
                // Shows only when the dialog reports an ad ready, passing the unit id as the
                // placement; the button state is left unchanged here.
                if(_iad!=null&&_iad.isAdReadyToDisplay()) {
                    _iad.show(getAdUnit());
                }
            }

            @Override
            public void destroy() {
                super.destroy();
                if(_iad!=null) {
                   _iad = null;
                }
            }
        };
        networks.add(appLovinInterstitial);
        // TAPPX INTERSTITIAL
        InterstitialAd tappxInterstitialAd = new InterstitialAd("Tappx", "Tappx Interstitial", getAdsInterfaceDelegateSafe().getTestUnits("TappxInterstitialTestUnitId"), activity) {
            TappxInterstitial _tappxInterstitial;


            // Same request as the Tappx banner builds: keywords joined with a trailing separator,
            // the user age and an isMale-based gender, rebuilt on each load.
            public com.tappx.sdk.android.AdRequest getAdRequest() {
                String keywords = ByteSymbols.EMPTY;
                for(String kw : NetworkAdController.this.getKeyWords()) {
                    keywords += kw + ByteSymbols.COMMA_STRING;
                }
                com.tappx.sdk.android.AdRequest request = new com.tappx.sdk.android.AdRequest()
                        .a(keywords)
                        .b(NetworkAdController.this.getUserAge())
                        .a(NetworkAdController.this.isMale() ? com.tappx.sdk.android.AdRequest.Gender.MALE : com.tappx.sdk.android.AdRequest.Gender.FEMALE);
                return request;
            }

            @Override
            protected void requestContent() throws Exception {
                disableButton();
                if(_tappxInterstitial==null) {
                    _tappxInterstitial = new TappxInterstitial(getActivity(), getAdUnit());

                    // Implements TappxInterstitialListener directly; the shown and clicked
                    // callbacks do nothing, while load failure and dismissal both call
                    // requestAdDelayed.
                    _tappxInterstitial.setListener(new TappxInterstitialListener() {
                        @Override
                        public void onInterstitialLoaded(TappxInterstitial tappxInterstitial) {
                            enableButton();
                        }

                        @Override
                        public void onInterstitialLoadFailed(TappxInterstitial tappxInterstitial, TappxAdError error) {
                            requestAdDelayed();
                        }

                        @Override
                        public void onInterstitialShown(TappxInterstitial tappxInterstitial) {

                        }

                        @Override
                        public void onInterstitialClicked(TappxInterstitial tappxInterstitial) {

                        }

                        @Override
                        public void onInterstitialDismissed(TappxInterstitial tappxInterstitial) {
                           requestAdDelayed();
                        }
                    });

                }
                _tappxInterstitial.a(false);
                _tappxInterstitial.loadAd(getAdRequest());

            }

            @Override
            protected void show() throws Exception {
                disableButton();
                if(_tappxInterstitial!=null) {
                    _tappxInterstitial.c();
                }
            }

            @Override
            public void destroy() {
                super.destroy();
                if(_tappxInterstitial!=null) {
                    _tappxInterstitial.d();

                }
            }
        };
        networks.add(tappxInterstitialAd);
        // SmaatoInterstitial
        InterstitialAd smaatoInterstitial = new InterstitialAd("Smaato", "Smaato Interstitial", getAdsInterfaceDelegateSafe().getTestUnits("SmaatoInterstitialUnitId"), activity) {
            public Interstitial _smaatoInt;

            @Override
            public void requestContent() {
                disableButton();
                if(_smaatoInt==null) {
                    AdSettings adSettings = new AdSettings();
                    // The publisher id comes from the ads module and the adspace id from the unit,
                    // both parsed as longs; a null or non-numeric value throws
                    // NumberFormatException here.
                    adSettings.setPublisherId(Long.parseLong(NetworkAdController.this.getAdsInterfaceDelegateSafe().getAdsModule("smaato_publisher_id")));
                    adSettings.setAdspaceId(Long.parseLong(getAdUnit()));
                    adSettings.setFormatStrict(true);
                    adSettings.setAdDimension(AdDimension.INTERSTITIAL_PORTRAIT);
                    _smaatoInt = new Interstitial(getAdContext());
                    _smaatoInt.setAdSettings(adSettings);
                    _smaatoInt.setInterstitialAdListener(new TestSmaatoInterstitialListener(){
                        @Override
                        public void onReadyToShow() {
                            super.onReadyToShow();
                            enableButton();
                        }

                        @Override
                        public void onFailedToLoadAd() {
                            super.onFailedToLoadAd();
                            requestAdDelayed();
                        }

                        @Override
                        public void onWillShow() {
                            super.onWillShow();
                            // requestAdDelayed is called when the ad is about to show, not when it
                            // closes.
                            requestAdDelayed();
                        }
                    });
                }
                _smaatoInt.asyncLoadNewBanner();
            }

            @Override
            public void show() {
                if(_smaatoInt!=null) {
                    disableButton();
                    _smaatoInt.show();
                }
            }

            @Override
            public void destroy() {
                if(_smaatoInt!=null) {
                    _smaatoInt.destroy();
                    _smaatoInt = null;
                }
            }
        };
        networks.add(smaatoInterstitial);
        // InMobi Interstitial
        networks.add(new InMobi<InterstitialAd>(getAdsInterfaceDelegateSafe().getTestUnits("InMobiInterstitialPlacementId"), activity).get(InterstitialAd.class));
        // RevMob Interstitial
        InterstitialAd revMobInterstitial = new InterstitialAd("RevMob", "RevMob Interstitial", getAdsInterfaceDelegateSafe().getTestUnits("RevMobInterstitialTestUnitId"), activity) {
            public RevMobFullscreen _fullscreenAd; // reference RevMob

            @Override
            protected void requestContent() throws Exception {
                disableButton();
                if(_fullscreenAd==null) {
                    _fullscreenAd = new RevMobFullscreen(getActivity(),new TestRevMobAdsListener(){
                        @Override
                        public void onRevMobAdReceived() {
                            super.onRevMobAdReceived();
                            enableButton();
                        }

                        @Override
                        public void onRevMobAdDisplayed() {
                            super.onRevMobAdDisplayed();
                            requestAdDelayed();
                        }

                        @Override
                        public void onRevMobAdNotReceived(String message) {
                            super.onRevMobAdNotReceived(message);
                            requestAdDelayed();
                        }
                    });
                }
                // Auto-show is turned off before every load, so a loaded ad waits for show()
                // instead of appearing on its own.
                _fullscreenAd.setAutoShow(false);
                _fullscreenAd.load(getAdUnit());
            }

            @Override
            protected void show() throws Exception {
                if(_fullscreenAd!=null) {
                    disableButton();
                    _fullscreenAd.show();
                }
            }

            @Override
            public void destroy() {
                super.destroy();
                if(_fullscreenAd!=null) {
                    _fullscreenAd = null;
                }
            }
        };
        networks.add(revMobInterstitial);
        // START APP
        networks.add(new StartAppInterstitialAd("StartApp Interstitial", "inter", activity));
        // MobFox INTERSTITIAL
        InterstitialAd mobFoxInterstitial = new InterstitialAd("MobFox", "MobFox Interstitial", getAdsInterfaceDelegateSafe().getTestUnits("MobFoxInterstitialTestUnitId"), activity) {
            private com.mobfox.sdk.interstitialads.InterstitialAd _iAd;

            @Override
            protected void requestContent() throws Exception {
                disableButton();
                if(_iAd==null) {
                    _iAd = new com.mobfox.sdk.interstitialads.InterstitialAd(getAdContext());
                    _iAd.setInventoryHash(getAdUnit());
                    _iAd.setListener(new TestMobFoxAdListener() {
                        @Override
                        public void onInterstitialLoaded(com.mobfox.sdk.interstitialads.InterstitialAd interstitial) {
                            super.onInterstitialLoaded(interstitial);
                            enableButton();
                        }

                        @Override
                        public void onInterstitialShown(com.mobfox.sdk.interstitialads.InterstitialAd interstitial) {
                            super.onInterstitialShown(interstitial);
                            requestAdDelayed();
                        }

                        @Override
                        public void onInterstitialFailed(com.mobfox.sdk.interstitialads.InterstitialAd interstitial, Exception e) {
                            super.onInterstitialFailed(interstitial, e);
                            requestAdDelayed();
                        }
                    });
                }
                // The ad's banner receives the current location before each load; if getBanner
                // returns null or no location is known, none is set.
                Banner banner =_iAd.getBanner();
                if(banner!=null&&NetworkAdController.this.hasLocation()) {
                    banner.setLocation(NetworkAdController.this.getLocation());
                }
                _iAd.load();
            }

            @Override
            protected void show() throws Exception {
                if(_iAd!=null) {
                    disableButton();
                    _iAd.show();
                }
            }

            @Override
            public void destroy() {
                super.destroy();
                if(_iAd!=null) {
                    _iAd = null;
                }
            }
        };
        networks.add(mobFoxInterstitial);

        return networks;
    }
    //-------------------------------------------------------------------------------createVidAdsList-------------------
    protected List<VideoAd> createVidAdsList(final Activity activity) {

        // Video entries follow the interstitial pattern: requestContent disables the button and
        // starts or checks a load, ready callbacks enable it, and show disables it before playing.
        // Several SDKs here are addressed through static calls (AdColony, HeyZap, UnityAds,
        // Vungle), so their state is shared with the rewarded entries that use the same SDK.
        List<VideoAd> networks = new ArrayList<>();

        // AdMobVideo
        VideoAd adMobVideo = new VideoAd("AdMob", "AdMob Video", getAdsInterfaceDelegateSafe().getTestUnits("AdMobVideoUnitId"), activity) {

           public com.google.android.gms.ads.InterstitialAd _interstitialAd;
            @Override
            protected void requestContent() throws Exception {
                disableButton();
                if(_interstitialAd==null) {
                    _interstitialAd = new com.google.android.gms.ads.InterstitialAd(getAdContext());
                    _interstitialAd.setAdUnitId(getAdUnit());
                    _interstitialAd.setAdListener(new TestAdMobListener(){
                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            enableButton();
                            resetAdRequestCounter();
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            super.onAdFailedToLoad(errorCode);
                            requestAdDelayed();
                        }

                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            requestAdDelayed();
                        }

                        @Override
                        public void onAdOpened() {
                            super.onAdOpened();
                        }
                    });
                }
                _interstitialAd.loadAd(getAdRequest());
            }

            protected AdRequest getAdRequest() {
                AdRequest.Builder builder = new AdRequest.Builder();
                if(NetworkAdController.this.hasLocation()) {
                    builder.setLocation(NetworkAdController.this.getLocation());
                }
                builder.setBirthday(NetworkAdController.this.getBirthDate());
                return builder.build();
            }

            @Override
            protected void show() throws Exception {
                if(_interstitialAd!=null&&_interstitialAd.isLoaded()) {
                    disableButton();
                    _interstitialAd.show();
                }
            }

            @Override
            public void destroy() {
               super.destroy();
                if(_interstitialAd!=null) {
                    _interstitialAd = null;
                }
            }
        };
        networks.add(adMobVideo);
        // AdColonyVideo
        VideoAd adColonyVideo = new VideoAd("AdColony", "AdColony Video", getAdsInterfaceDelegateSafe().getTestUnits("AdColonyVideoTestUnitId"), activity) {

            public AdColonyInterstitial _iAd;
            public boolean _config = false;
            @Override
            protected void requestContent() throws Exception {
                disableButton();
                // _config is per entry, so this video entry and the AdColony rewarded entry each
                // call AdColony.configure once, each with its own zone passed as the last
                // argument.
                if(!_config) {
                    NetworkAdController.getLogger().info("Initializing AdColony...");
                    AdColonyAppOptions app_options = new AdColonyAppOptions();
                    app_options.setUserID(NetworkAdController.this.getUserId());
                    AdColony.configure(
                            activity,
                            app_options,
                            NetworkAdController.this.getAdsInterfaceDelegateSafe().getAdsModule("adcolony_app_id"),
                            getAdUnit());
                    _config = true;
                    NetworkAdController.getLogger().info("Initializing AdColony done!");

                }
                // A request is made only while no ad is held; onRequestFilled stores the ad, and
                // onExpiring and onOpened clear it before calling requestAdDelayed, so the next
                // request asks again.
                if(_iAd==null) {
                    AdColony.requestInterstitial(getAdUnit(), new TestAdColonyInterstitialListener(){
                        @Override
                        public void onRequestFilled(AdColonyInterstitial ad) {
                            super.onRequestFilled(ad);
                            _iAd = ad;
                            enableButton();
                        }

                        @Override
                        public void onRequestNotFilled(AdColonyZone zone) {
                            super.onRequestNotFilled(zone);
                            requestAdDelayed();
                        }

                        @Override
                        public void onExpiring(AdColonyInterstitial ad) {
                            super.onExpiring(ad);
                            _iAd = null;
                            requestAdDelayed();
                        }

                        @Override
                        public void onOpened(AdColonyInterstitial ad) {
                            super.onOpened(ad);
                            _iAd = null;
                            requestAdDelayed();
                        }
                    }, getAdOptions());
                }
            }

            @Override
            protected void show() throws Exception {
                if(_iAd!=null) {
                    disableButton();
                    _iAd.show();
                }
            }

            protected AdColonyAdOptions getAdOptions() {
                // Age comes from getUserAge and education is a fixed string; gender follows the
                // parity of the current millisecond, the same test isMale uses.
                AdColonyUserMetadata metadata = new AdColonyUserMetadata()
                        .setUserAge(NetworkAdController.this.getUserAge())
                        .setUserEducation("high_school_diploma")
                        .setUserGender(System.currentTimeMillis() % 2L == 1L ? "male" : "female");
                if(NetworkAdController.this.hasLocation()) {
                    metadata.setUserLocation(NetworkAdController.this.getLocation());
                }

                AdColonyAdOptions ad_options = new AdColonyAdOptions()
                        .setUserMetadata(metadata);
                return ad_options;
            }

        };
        networks.add(adColonyVideo);
        // heyzap
        VideoAd heyZapVideo = new VideoAd("HeyZap", "HeyZap Video", getAdsInterfaceDelegateSafe().getTestUnits(" HeyZapVideoTestUnitId"), activity) {
            @Override
            protected void requestContent() throws Exception {
                disableButton();
                // When the SDK already has an ad for the tag the button is enabled at once;
                // otherwise a status listener is set on the SDK class and a fetch is started, with
                // failures and shows calling requestAdDelayed.
                boolean available = com.heyzap.sdk.ads.VideoAd.isAvailable(getAdUnit());
                if (available) {
                    enableButton();
                } else {
                    com.heyzap.sdk.ads.VideoAd.setOnStatusListener(new HeyZapStatusListener(){
                        @Override
                        public void onAvailable(String tag) {
                            super.onAvailable(tag);
                            enableButton();
                        }

                        @Override
                        public void onFailedToFetch(String tag) {
                            super.onFailedToFetch(tag);
                            requestAdDelayed();
                        }

                        @Override
                        public void onShow(String tag) {
                            super.onShow(tag);
                            requestAdDelayed();
                        }
                    });
                    com.heyzap.sdk.ads.VideoAd.fetch(getAdUnit());
                }
            }
            @Override
            protected void show() throws Exception {
                // Availability is checked again at show time, so a stale button press does nothing
                // if the ad is gone.
                boolean available = com.heyzap.sdk.ads.VideoAd.isAvailable(getAdUnit());
                if (available) {
                    disableButton();
                    com.heyzap.sdk.ads.VideoAd.display(getActivity(), getAdUnit());
                }
            }
        };
        networks.add(heyZapVideo);
        // TAPJOY VIDEO
        VideoAd tapJoyVideo = new VideoAd("TapJoy", "TapJoy Video", getAdsInterfaceDelegateSafe().getTapJoyPlacements("ewall_video"), activity) {
            public TJPlacement _tapJoyPlacement;
            @Override
            protected void requestContent() throws Exception {
                disableButton();
                if(_tapJoyPlacement == null) {
                    // Same one-time activity binding and placement creation as the TapJoy
                    // interstitial, using the ewall_video placement.
                    Tapjoy.setActivity(activity);
                    _tapJoyPlacement = Tapjoy.getPlacement(getAdUnit(), new TestTapJoyPlacementListener(){
                        @Override
                        public void onContentReady(TJPlacement tjPlacement) {
                            super.onContentReady(tjPlacement);
                            enableButton();
                        }
                    });
                }
                _tapJoyPlacement.requestContent();
            }

            @Override
            protected void show() throws Exception {
                if(_tapJoyPlacement!=null) {
                    disableButton();
                    _tapJoyPlacement.showContent();
                }
            }
        };
        networks.add(tapJoyVideo);
        // UnityAds Video
        VideoAd unityVideo = new VideoAd("UnityAds", "Unity Video", getAdsInterfaceDelegateSafe().getTestUnits("UnityVideoTestUnitId"), activity) {
            @Override
            protected void requestContent() throws Exception {
                disableButton();
                // Both Unity entries call the static UnityAds.setListener; every callback here
                // compares the placement with getAdUnit, so events for the other entry's placement
                // are ignored.
                UnityAds.setListener(new IUnityAdsListener() {
                    @Override
                    public void onUnityAdsReady(String s) {
                        if (getAdUnit().equals(s)) {
                            enableButton();
                        }
                    }
                    @Override
                    public void onUnityAdsStart(String s) {}
                    @Override
                    public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {
                        if (getAdUnit().equals(s)) {
                            requestAdDelayed();
                        }
                    }
                    @Override
                    public void onUnityAdsError(UnityAds.UnityAdsError e, String s) {
                        if (getAdUnit().equals(s)) {
                            requestAdDelayed();
                        }
                    }
                });
                // Readiness is checked right after setting the listener; if not ready the state is
                // only logged and the button waits for onUnityAdsReady.
                if (UnityAds.isReady(getAdUnit())) {
                    enableButton();
                } else {
                    getRootLogger().warn("Unity Ad Not Ready {}", getAdUnit());
                }
            }

            @Override
            protected void show() throws Exception {
                // Shows without a readiness check; UnityAds decides what happens if the placement
                // is not ready.
                disableButton();
                UnityAds.show(getActivity(), getAdUnit());
            }
        };
        networks.add(unityVideo);
        // AOL VIDEO
        VideoAd aolVideo = new VideoAd("AOL", "AOL Video", getAdsInterfaceDelegateSafe().getTestUnits("AolVideoUnitId"), activity) {
            public com.millennialmedia.InterstitialAd _interstitialAd;
            @Override
            protected void requestContent() throws Exception {
                disableButton();
                if(_interstitialAd==null) {
                    _interstitialAd = com.millennialmedia.InterstitialAd.createInstance(getAdUnit());
                    _interstitialAd.setListener(new TestAolInterstitialListener() {
                        @Override
                        public void onLoadFailed(com.millennialmedia.InterstitialAd ad, com.millennialmedia.InterstitialAd.InterstitialErrorStatus errorStatus) {
                            super.onLoadFailed(ad, errorStatus);
                            requestAdDelayed();
                        }

                        @Override
                        public void onLoaded(com.millennialmedia.InterstitialAd ad) {
                            super.onLoaded(ad);
                            enableButton();
                        }

                        @Override
                        public void onShown(com.millennialmedia.InterstitialAd ad) {
                            super.onShown(ad);
                            requestAdDelayed();
                        }
                    });
                }
                // Same flow as the AOL interstitial, with its own unit key and the captured
                // activity used for load and show.
                _interstitialAd.load(activity, null);
            }

            @Override
            protected void show() {
                if(_interstitialAd!=null) {
                    try {
                        disableButton();
                        _interstitialAd.show(activity);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void destroy() {
                super.destroy();
                if(_interstitialAd!=null) {
                    _interstitialAd.destroy();
                    _interstitialAd = null;
                }
            }
        };
        networks.add(aolVideo);
        // VUNGLE VIDEO
        VideoAd vungleVideoAd = new VideoAd("Vungle", "Vungle Video", getAdsInterfaceDelegateSafe().getTestUnits("VungleRewardedVideoTestUnitId"), activity) {
            public VunglePub _vunglePub;
            public TestVunglePubEventListener _testVunglePubEventListener;
            @Override
            protected void requestContent() throws Exception {
                disableButton();
                // The singleton is fetched on every request; the event listener is created only
                // once and then added again on each call.
                _vunglePub = VunglePub.getInstance();
                if (_vunglePub != null) {
                    if (_testVunglePubEventListener == null) {
                        _testVunglePubEventListener = new TestVunglePubEventListener(){
                            @Override
                            public void onAdPlayableChanged(boolean isAdPlayable) {
                                super.onAdPlayableChanged(isAdPlayable);
                                // Playability drives the button: true enables it, false disables
                                // it and calls requestAdDelayed.
                                if(isAdPlayable) {
                                   enableButton();
                               } else {
                                   disableButton();
                                   requestAdDelayed();
                               }
                            }
                        };
                    }
                    _vunglePub.addEventListeners(_testVunglePubEventListener);
                    // If an ad is already playable the button is enabled now; otherwise init is
                    // called with the ad context and unit, and the listener enables the button
                    // later.
                    if (_vunglePub.isAdPlayable()) {
                        enableButton();
                    } else {
                        _vunglePub.init(getAdContext(), getAdUnit());
                    }
                }
            }

            @Override
            protected void show() throws Exception {
                if(_vunglePub!=null) {
                    _vunglePub.playAd(getAdConfig());
                }
            }

            // Built fresh for each play: incentivized with the user id, or its placeholder when
            // unset, placement set to the unit, auto-rotating orientation, sound and immersive
            // mode on, and the back button not enabled at once.
            protected AdConfig getAdConfig() {
                // --- add non default config
                AdConfig overridConfig = new AdConfig();
                overridConfig.setIncentivized(true);
                overridConfig.setIncentivizedUserId(NetworkAdController.this.getUserId());
                overridConfig.setPlacement(getAdUnit());
                overridConfig.setBackButtonImmediatelyEnabled(false);
                overridConfig.setOrientation(Orientation.autoRotate);
                overridConfig.setSoundEnabled(true);
                overridConfig.setImmersiveMode(true);
                return overridConfig;
            }

            @Override
            public void destroy() {
               super.destroy();
               // Removes the listener only when both the singleton and the listener exist, i.e.
               // after at least one request.
               if(_vunglePub!=null&&_testVunglePubEventListener!=null) {
                   _vunglePub.removeEventListeners(_testVunglePubEventListener);
               }
            }
        };
        networks.add(vungleVideoAd);
        // STARTAPP VIDEO
        VideoAd startAppVideo1 = new StartAppVideoAd("StartApp Video", "video", activity);
        networks.add(startAppVideo1);
        // FLURRY VIDEO
        VideoAd flurryVideo = new VideoAd("Flurry", "Flurry Video", getAdsInterfaceDelegateSafe().getTestUnits("FlurryVideoUnitId"), activity) {

            public FlurryAdInterstitial _flurryInt;

            @Override
            public void requestContent() {
                disableButton();
                if(_flurryInt==null) {
                    // Same as the Flurry interstitial except that closing and errors both call
                    // requestAdDelayed.
                    _flurryInt = new FlurryAdInterstitial(getAdContext(), getAdUnit());
                     _flurryInt.setListener(new TestFlurryInterstitialListener(){
                       @Override
                        public void onFetched(FlurryAdInterstitial interstitialAd) {
                            super.onFetched(interstitialAd);
                            enableButton();
                        }

                         @Override
                         public void onClose(FlurryAdInterstitial interstitialAd) {
                            super.onClose(interstitialAd);
                            requestAdDelayed();
                         }

                         @Override
                        public void onError(FlurryAdInterstitial ad, FlurryAdErrorType error, int errorCode) {
                            super.onError(ad, error, errorCode);
                            requestAdDelayed();
                        }
                    });
                }
                _flurryInt.fetchAd();
            }

            @Override
            public void show() {
                if(_flurryInt!=null && _flurryInt.isReady()) {
                    disableButton();
                    _flurryInt.displayAd();
                }
            }

            @Override
            public void destroy() {
               if(_flurryInt!=null) {
                   _flurryInt.destroy();
               }
            }
        };
        networks.add(flurryVideo);
        // AdCash
        VideoAd adCashVideo = new VideoAd("AdCash", "AdCash Video", getAdsInterfaceDelegateSafe().getTestUnits("AdCashVideoUnitId "), activity) {
            public AdcashInterstitial _adcashInterstitial;
            @Override
            protected void requestContent() throws Exception {
                disableButton();
                if(_adcashInterstitial==null) {
                    _adcashInterstitial = new AdcashInterstitial(getAdUnit());
                    _adcashInterstitial.setAdListener(new TestAdCashListener() {
                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            enableButton();
                        }
                    });
                }
                // Loads on every request; only onAdLoaded is overridden, so a failed load leaves
                // the button disabled.
                _adcashInterstitial.loadAd();
            }

            @Override
            protected void show() throws Exception {
                if(_adcashInterstitial!=null &&_adcashInterstitial.isAdReady()) {
                    disableButton();
                    _adcashInterstitial.show(getActivity());
                }
            }

            @Override
            public void destroy() {
                if(_adcashInterstitial!=null) {
                    _adcashInterstitial.destroy();
                }
            }
        };
        networks.add(adCashVideo);
        // RevMob VideoAd
        VideoAd revMobVideo = new VideoAd("RevMob", "RevMob Video", getAdsInterfaceDelegateSafe().getTestUnits("RevMobVideoTestUnitId"), activity) {
            public RevMobFullscreen _fullscreenAd;

            @Override
            protected void requestContent() throws Exception {
                disableButton();
                if(_fullscreenAd==null) {
                    _fullscreenAd = new RevMobFullscreen(getActivity(),new TestRevMobAdsListener(){
                        @Override
                        public void onRevMobAdReceived() {
                            super.onRevMobAdReceived();
                            enableButton();
                        }

                        @Override
                        public void onRevMobAdDisplayed() {
                            super.onRevMobAdDisplayed();
                            requestAdDelayed();
                        }

                        @Override
                        public void onRevMobAdNotReceived(String message) {
                            super.onRevMobAdNotReceived(message);
                            requestAdDelayed();
                        }
                    });
                }
                // Auto-show is turned off before each loadVideo so the video waits for showVideo.
                _fullscreenAd.setAutoShow(false);
                _fullscreenAd.loadVideo(getAdUnit());
            }

            @Override
            protected void show() throws Exception {
                if(_fullscreenAd!=null) {
                    disableButton();
                    _fullscreenAd.showVideo();
                }
            }
        };
        networks.add(revMobVideo);
        // InMobi Video
        networks.add(new InMobi<VideoAd>(getAdsInterfaceDelegateSafe().getTestUnits("InMobiVideoPlacementId"), activity).get(VideoAd.class));

        return networks;
    }
    //---------------------------------------------------------------------------------createRewardedAdsList -----------------
    protected List<RewardedAd> createRewardedAdsList(final Activity activity) {
        // Rewarded entries use the same request/enable/show/retry pattern as the video list, often
        // with the same SDK calls on different unit keys, so static SDK state such as the Unity
        // listener is shared with the video entries.
        List<RewardedAd> networks = new ArrayList<>();
        // AdMob REWARDED VIDEO
        RewardedAd adMobRewardedVideo = new RewardedAd("AdMob", "AdMob Rewarded Video", getAdsInterfaceDelegateSafe().getTestUnits("AdMobRewardedVideoUnitId"), activity) {
            public RewardedVideoAd _rewardedVideoAd;
            @Override
            protected void requestContent() throws Exception {
                disableButton();
                if(_rewardedVideoAd==null) {
                    // The SDK's rewarded instance for the ad context is fetched once and its
                    // listener attached then; later requests reuse both.
                    _rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(getAdContext());
                    _rewardedVideoAd.setRewardedVideoAdListener(new TestAdMobRewardedVideoListener(){
                        @Override
                        public void onRewardedVideoAdLoaded() {
                            super.onRewardedVideoAdLoaded();
                            enableButton();
                            // A successful load resets this entry's request counter, as the AdMob
                            // interstitial and video entries do.
                            resetAdRequestCounter();
                        }

                        @Override
                        public void onRewardedVideoAdOpened() {
                            super.onRewardedVideoAdOpened();
                        }

                        @Override
                        public void onRewardedVideoAdClosed() {
                            super.onRewardedVideoAdClosed();
                            requestAdDelayed();

                        }

                        @Override
                        public void onRewardedVideoAdFailedToLoad(int i) {
                            super.onRewardedVideoAdFailedToLoad(i);
                            requestAdDelayed();
                        }
                    });
                }
                // Loads with the unit id and a freshly built request carrying location and birth
                // date.
                _rewardedVideoAd.loadAd(getAdUnit(),getAdRequest());
            }

            protected AdRequest getAdRequest() {
                AdRequest.Builder builder = new AdRequest.Builder();
                if(NetworkAdController.this.hasLocation()) {
                    builder.setLocation(NetworkAdController.this.getLocation());
                }
                builder.setBirthday(NetworkAdController.this.getBirthDate());
                return builder.build();
            }

            @Override
            protected void show() throws Exception {
                if(_rewardedVideoAd!=null&&_rewardedVideoAd.isLoaded()) {
                    disableButton();
                    _rewardedVideoAd.show();
                }
            }
        };
        networks.add(adMobRewardedVideo);
        // AdColonyRewardedVideo
        RewardedAd adColonyRewardedVideo = new RewardedAd("AdColony", "AdColony Rewarded Video",getAdsInterfaceDelegateSafe().getTestUnits("AdColonyRewardedVideoTestUnitId"), activity) {

            public AdColonyInterstitial _iAd;
            public boolean _config = false;

            @Override
            protected void requestContent() throws Exception {
                disableButton();
                // Configures AdColony once for this entry with its own zone, independent of the
                // video entry's _config flag.
                if(!_config) {
                    NetworkAdController.getLogger().info("Initializing AdColony...");
                    AdColonyAppOptions app_options = new AdColonyAppOptions();
                    app_options.setUserID(NetworkAdController.this.getUserId());
                    AdColony.configure(
                            activity,
                            app_options,
                            NetworkAdController.this.getAdsInterfaceDelegateSafe().getAdsModule("adcolony_app_id"),
                            getAdUnit());
                    _config = true;
                    NetworkAdController.getLogger().info("Initializing AdColony done!");

                }
                if(_iAd==null) {
                    AdColony.requestInterstitial(getAdUnit(), new TestAdColonyInterstitialListener(){
                        @Override
                        public void onRequestFilled(AdColonyInterstitial ad) {
                            super.onRequestFilled(ad);
                            _iAd = ad;
                            enableButton();
                        }

                        @Override
                        public void onRequestNotFilled(AdColonyZone zone) {
                            super.onRequestNotFilled(zone);
                            requestAdDelayed();
                        }

                        @Override
                        public void onExpiring(AdColonyInterstitial ad) {
                            super.onExpiring(ad);
                            _iAd = null;
                            requestAdDelayed();
                        }

                        @Override
                        public void onOpened(AdColonyInterstitial ad) {
                            super.onOpened(ad);
                            _iAd = null;
                            requestAdDelayed();
                        }
                    }, getAdOptions());
                }
            }

            @Override
            protected void show() throws Exception {
                if(_iAd!=null) {
                    disableButton();
                    _iAd.show();
                }
            }

            protected AdColonyAdOptions getAdOptions() {
                AdColonyUserMetadata metadata = new AdColonyUserMetadata()
                        .setUserAge(NetworkAdController.this.getUserAge())
                        .setUserEducation("high_school_diploma")
                        .setUserGender(NetworkAdController.this.isMale() ? "male" : "female");
                if(NetworkAdController.this.hasLocation()) {
                    metadata.setUserLocation(NetworkAdController.this.getLocation());
                }

                AdColonyAdOptions ad_options = new AdColonyAdOptions()
                        .setUserMetadata(metadata);
                return ad_options;
            }

        };
        networks.add(adColonyRewardedVideo);
        // HeyZap Rewarded VIDEO
        RewardedAd heyZapRewarded = new RewardedAd("HeyZap", "HeyZap Rewarded",getAdsInterfaceDelegateSafe().getTestUnits("HeyZapIncentivizedTestUnitId"), activity) {
            @Override
            protected void requestContent() throws Exception {
                disableButton();
                // Same flow as the HeyZap video entry using the incentivized SDK class; here a
                // click, not a show, calls requestAdDelayed.
                boolean available = IncentivizedAd.isAvailable(getAdUnit());
                if (available) {
                    enableButton();
                } else {
                    IncentivizedAd.setOnStatusListener(new HeyZapStatusListener(){
                        @Override
                        public void onAvailable(String tag) {
                            super.onAvailable(tag);
                            enableButton();
                        }

                        @Override
                        public void onFailedToFetch(String tag) {
                            super.onFailedToFetch(tag);
                            requestAdDelayed();
                        }

                        @Override
                        public void onClick(String tag) {
                            super.onClick(tag);
                            requestAdDelayed();
                        }
                    });
                    IncentivizedAd.fetch(getAdUnit());
                }
            }

            @Override
            protected void show() throws Exception {
                boolean available = IncentivizedAd.isAvailable(getAdUnit());
                if (available) {
                    disableButton();
                    IncentivizedAd.display(getActivity(), getAdUnit());
                }
            }
        };
        networks.add(heyZapRewarded);
        // Applovin Rewarded
        RewardedAd appLovinRewarded = new RewardedAd("AppLovin", "Applovin Rewarded",getAdsInterfaceDelegateSafe().getTestUnits("ApplovinRewardedInterstitialUnitId"), activity) {

            public AppLovinIncentivizedInterstitial _iad;

            @Override
            protected void requestContent() throws Exception {
                disableButton();
                if(_iad==null) {

                    final AppLovinSdk sdk = AppLovinSdk.getInstance(getAdContext());
                    _iad = AppLovinIncentivizedInterstitial.create(sdk);
                }
                // The user identifier is set before every preload, so a changed user id reaches
                // the next request; preload gets a new listener each time.
                _iad.setUserIdentifier(NetworkAdController.this.getUserId());
                _iad.preload(new TestAppLovinListener(){
                    @Override
                    public void adReceived(AppLovinAd appLovinAd) {
                        super.adReceived(appLovinAd);
                        enableButton();
                    }

                    @Override
                    public void failedToReceiveAd(int i) {
                        super.failedToReceiveAd(i);
                        requestAdDelayed();
                    }
                });
            }

            @Override
            protected void show() throws Exception {
               if(_iad!=null&&_iad.isAdReadyToDisplay()) {
                   disableButton();
                   // Shows with separate reward, playback, display and click listeners;
                   // requestAdDelayed is called when the ad is displayed.
                   _iad.show(getActivity(), getAdUnit(), new TestApplovinRewardListener(),
                                   new TestApplovinPlaybackListener(),
                                   new TestApplovinAdDisplayedListener(){
                                       @Override
                                       public void adDisplayed(AppLovinAd appLovinAd) {
                                           super.adDisplayed(appLovinAd);
                                           requestAdDelayed();
                                       }
                                   },
                                   new TestApplovinAdClickedListener());
               }
            }
        };
        networks.add(appLovinRewarded);
        // UnityAds Rewarded Video
        RewardedAd unityRewardedVideo = new RewardedAd("UnityAds", "Unity Rewarded Video", getAdsInterfaceDelegateSafe().getTestUnits("UnityRewardedVideoTestUnitId"), activity) {
            @Override
            protected void requestContent() throws Exception {
                disableButton();
                UnityAds.setListener(new IUnityAdsListener() {
                    @Override
                    public void onUnityAdsReady(String s) {
                        if (getAdUnit().equals(s)) {
                            enableButton();
                        }
                    }
                    @Override
                    public void onUnityAdsStart(String s) {}
                    @Override
                    public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {
                        if (getAdUnit().equals(s)) {
                            requestAdDelayed();
                        }
                    }
                    @Override
                    public void onUnityAdsError(UnityAds.UnityAdsError e, String s) {
                        if (getAdUnit().equals(s)) {
                            requestAdDelayed();
                        }
                    }
                });
                // Same readiness handling as the Unity video entry, using the rewarded placement.
                if (UnityAds.isReady(getAdUnit())) {
                    enableButton();
                } else {
                    getRootLogger().warn("Unity Ad Not Ready {}", getAdUnit());
                }
            }

            @Override
            protected void show() throws Exception {
                disableButton();
                UnityAds.show(getActivity(), getAdUnit());
            }
        };
        networks.add(unityRewardedVideo);
        // Fyber
        RewardedAd fyberRewardedVideo = new RewardedAd("Fyber", "Fyber Rewarded Video", null, activity) {
            public Intent _intent;
            @Override
            protected void requestContent() throws Exception {
                disableButton();
                // Same single-use intent handling as the Fyber interstitial, requested through
                // RewardedVideoRequester.
                if(_intent==null) {
                    RewardedVideoRequester.create(new TestFyberRequestCallback(){
                                @Override
                                public void onAdAvailable(Intent intent) {
                                    super.onAdAvailable(intent);
                                    _intent = intent;
                                    enableButton();
                                }

                                @Override
                                public void onAdNotAvailable(AdFormat adFormat) {
                                    super.onAdNotAvailable(adFormat);
                                    requestAdDelayed();
                                }

                                @Override
                                public void onRequestError(RequestError error) {
                                    super.onRequestError(error);
                                    requestAdDelayed();
                                }
                            }
                    ).request(getAdContext());
                }
            }

            @Override
            protected void show() throws Exception {
                disableButton();
                if(_intent!=null) {
                    getAdContext().startActivity(_intent);
                    dereference();
                }
            }

            private void dereference() {
                _intent = null;
            }

            @Override
            public void destroy() {
                super.destroy();
                dereference();
            }
        };
        networks.add(fyberRewardedVideo);
        // InMobi
        networks.add(new InMobi<RewardedAd>(getAdsInterfaceDelegateSafe().getTestUnits("InMobiRewardedVideoPlacementId"), activity).get(RewardedAd.class));
        // Smaato
        RewardedAd smaatoRewardedVideo = new RewardedAd("Smaato", "Smaato Rewarded Video", getAdsInterfaceDelegateSafe().getTestUnits("SmaatoRewardedUnitId"), activity) {
           public RewardedVideo _rewardedVideo;

            @Override
            public void requestContent() {
                disableButton();
                if(_rewardedVideo==null) {
                    AdSettings adSettings = new AdSettings();
                    // Both ids are parsed as longs; https-only is turned off and auto-close
                    // disabled before the video is used.
                    adSettings.setPublisherId(Long.parseLong(NetworkAdController.this.getAdsInterfaceDelegateSafe().getAdsModule("smaato_publisher_id")));
                    adSettings.setAdspaceId(Long.parseLong(getAdUnit()));
                    adSettings.setFormatStrict(true);
                    adSettings.setHttpsOnly(false);
                    adSettings.setAdDimension(AdDimension.INTERSTITIAL_PORTRAIT);
                    _rewardedVideo = new RewardedVideo(getAdContext());
                    _rewardedVideo.setAdSettings(adSettings);
                    _rewardedVideo.disableAutoClose(true);
                    UserSettings userSettings = new UserSettings();
                    // Age and location are captured only when the video object is first built;
                    // later changes to the controller's age or location do not reach this entry.
                    userSettings.setAge(NetworkAdController.this.getUserAge());
                    userSettings.setuserProfileEnabled(true);
                    _rewardedVideo.setUserSettings(userSettings);

                    Location location = NetworkAdController.this.getLocation();
                    if(location != null) {
                        userSettings.setLatitude(location.getLatitude());
                        userSettings.setLongitude(location.getLongitude());
                    }
                    _rewardedVideo.setVastAdListener(new TestSmaatoVastListener());
                    _rewardedVideo.setRewardedVideoListener(new TestSmaatoRewardedVideoListener(){
                        @Override
                        public void onReadyToShow() {
                            super.onReadyToShow();
                            enableButton();
                        }

                        @Override
                        public void onFailedToLoadAd() {
                            super.onFailedToLoadAd();
                            requestAdDelayed();
                        }

                        @Override
                        public void onWillShow() {
                            super.onWillShow();
                            // requestAdDelayed is called when the ad is about to show, as in the
                            // Smaato interstitial.
                            requestAdDelayed();
                        }
                    });
                }
                _rewardedVideo.asyncLoadNewBanner();
            }

            @Override
            public void show() {
                if(_rewardedVideo!=null) {
                   disableButton();
                   _rewardedVideo.show();
                }
            }

            @Override
            public void destroy() {
               if(_rewardedVideo!=null) {
                   _rewardedVideo.destroy();
               }
            }
        };
        networks.add(smaatoRewardedVideo);
        // AdCash Rewarded Video
        RewardedAd adCashRewardedVideo = new RewardedAd("AdCash", "AdCash Rewarded Video", getAdsInterfaceDelegateSafe().getTestUnits("AdCashRewardedVideoUnitId"), activity) {
            public AdcashRewardedVideo _adcashRewardedVideo;
            @Override
            protected void requestContent() throws Exception {
                disableButton();
                if(_adcashRewardedVideo==null) {
                    _adcashRewardedVideo = new AdcashRewardedVideo(getAdUnit());
                     _adcashRewardedVideo.setAdListener(new TestAdCashRewardedListener() {
                        @Override
                        public void onAdLoaded(AdcashReward adcashReward) {
                            super.onAdLoaded(adcashReward);
                            enableButton();
                        }

                        @Override
                        public void onAdFailedToLoad(AdcashError error) {
                            super.onAdFailedToLoad(error);
                            requestAdDelayed();

                        }

                        @Override
                        public void onAdOpened() {
                            super.onAdOpened();
                            requestAdDelayed();
                        }
                    });

                }
                // Loads on every request; failure and opening both call requestAdDelayed.
                _adcashRewardedVideo.loadAd();
            }

            @Override
            protected void show() throws Exception {
                if(_adcashRewardedVideo!=null&&_adcashRewardedVideo.isAdReady()) {
                    disableButton();
                    _adcashRewardedVideo.show(getActivity());
                }
            }

            @Override
            public void destroy() {

                if(_adcashRewardedVideo!=null) {
                    _adcashRewardedVideo.destroy();
                }
            }
        };
        networks.add(adCashRewardedVideo);
        // RevMob Rewarded Video
        RewardedAd revMobRewardedVideo = new RewardedAd("RevMob", "RevMob Rewarded Video", getAdsInterfaceDelegateSafe().getTestUnits("RevMobRewardedVideoTestUnitId"), activity) {
            public RevMobFullscreen _fullscreenAd;
            @Override
            protected void requestContent() throws Exception {
                disableButton();
                if(_fullscreenAd==null) {
                    _fullscreenAd= new RevMobFullscreen(getActivity(),new TestRevMobAdsListener(){
                        @Override
                        public void onRevMobAdReceived() {
                            super.onRevMobAdReceived();
                            enableButton();
                        }

                        @Override
                        public void onRevMobAdDisplayed() {
                            super.onRevMobAdDisplayed();
                            requestAdDelayed();
                        }

                        @Override
                        public void onRevMobAdNotReceived(String message) {
                            super.onRevMobAdNotReceived(message);
                            requestAdDelayed();
                        }
                    });
                }
                // Auto-show is turned off before each rewarded load so the video waits for
                // showRewardedVideo.
                _fullscreenAd.setAutoShow(false);
                _fullscreenAd.loadRewardedVideo(getAdUnit());
            }

            @Override
            protected void show() throws Exception {
                if(_fullscreenAd!=null) {
                    disableButton();
                    _fullscreenAd.showRewardedVideo();
                }
            }
        };
        networks.add(revMobRewardedVideo);

        return networks;
    }
    protected List<WallAd> createWallAdsList(Activity activity) {
        // Wall entries take their titles from string resources of the activity. The TapJoy and
        // Fyber walls do nothing in requestContent and do all their work in show.
        List<WallAd> networks = new ArrayList<>();
        Resources resources = activity.getResources();
        // TapJoy
        WallAd tapJoyWall = new WallAd("TapJoy", resources.getString(R.string.earn_open_offer_tapjoy), null, activity) {
            @Override
            protected void requestContent() throws Exception {

            }

            @Override
            protected void show() throws Exception {
                // Looks up AnAdsCommon's offer-wall listener at show time; if none is registered,
                // show does nothing.
                TapOfferWallListener tapJoyOfferWallListener = AnAdsCommon.getInstance(getAdContext()).getTapJoyOfferWallListener();
                if(tapJoyOfferWallListener!=null) {
                    tapJoyOfferWallListener.showContent();
                }
            }
        };
        networks.add(tapJoyWall);
        // Fyber
        final String fyberString = resources.getString(R.string.earn_open_offer_fyber);
        WallAd fyberWall = new WallAd("Fyber", fyberString, null, activity) {
            @Override
            protected void requestContent() throws Exception {

            }

            @Override
            protected void show() throws Exception {
               // Requests the Fyber offer wall with the current user id, or its placeholder when
               // unset, only when AnAdsCommon returns an instance.
               AnAdsCommon anAdsCommon = AnAdsCommon.getInstance(getAdContext());
               if(anAdsCommon!=null) {
                   anAdsCommon.requestFyberOfferWall(getAdContext(), NetworkAdController.this.getUserId());
               }
            }
        };
        networks.add(fyberWall);
        // STARTAPP WALL
        StartAppWalllAd startAppWall = new StartAppWalllAd(resources.getString(R.string.earn_open_offer_startapp), "wall", activity);
        networks.add(startAppWall);
        // AdCash WALL
        WallAd adCashWall = new WallAd("AdCash", resources.getString(R.string.earn_open_offer_adcash), getAdsInterfaceDelegateSafe().getTestUnits("AdCashWallUnitId"), activity) {
            public AdcashInterstitial _adcashInterstitial;

            @Override
            protected void requestContent() throws Exception {
                disableButton();
                // Same lazy AdCash interstitial handling as the video entry; only a successful
                // load enables the button.
                if(_adcashInterstitial==null) {
                    _adcashInterstitial = new AdcashInterstitial(getAdUnit());
                     _adcashInterstitial.setAdListener(new TestAdCashListener() {

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            enableButton();
                        }

                    });
                }
                _adcashInterstitial.loadAd();
            }

            @Override
            protected void show() throws Exception {
                if(_adcashInterstitial!=null&&_adcashInterstitial.isAdReady()) {
                    disableButton();
                    _adcashInterstitial.show(getActivity());
                }
            }

            @Override
            public void destroy() {
                if(_adcashInterstitial!=null) {
                    _adcashInterstitial.destroy();
                }
            }
        };
        networks.add(adCashWall);
        return networks;
    }
    //endregion LISTS
    //endregion CONTENT CREATE
    //-----------------------------------------------------------LOCATION------------------
    public Location getLocation() {
        return this._location;
    }
    @Override
    public void setLocation(Location location) {
        this._location = location;
    }
    public boolean hasLocation() {
        // True exactly when a location has been set and not cleared with null.
        return getLocation()!=null;
    }
    //------------------------------------------------------ USER ------------------------------
    public String getUserId() {
        // Returns the literal placeholder when no id is set, so the SDKs always receive a non-null
        // string; setUserId(null) brings the placeholder back.
        return _userId!=null?_userId:"login_unset";
    }
    public void setUserId(String userId) {
        this._userId = userId;
    }

    /**
     * Zero means "not set". The first read then draws a value from NumberUtils.getRandomInt(18,79)
     * and stores it, so later reads in this controller return the same age. Calling setUserAge(0)
     * makes the next read draw again. Any non-zero value, even a negative one, is returned as is.
     */
    public int getUserAge() {
        if(this._userAge==0) {
            _userAge = NumberUtils.getRandomInt(18,79);
        }
        return _userAge;
    }
    public void setUserAge(int userAge) {
        this._userAge = userAge;
    }
    //----------------------------------------------------------TEST-------------------------------------
    protected void showTestAds(List<? extends IAdNetwork> networks, LinearLayout ll) {
        if (networks != null && ll != null) {
            // Synchronises on the list object, the same lock destroyAll takes, so init and destroy
            // passes over one list do not interleave. Each init has its own try, so one failing
            // entry is logged and the remaining entries still initialise.
            synchronized (networks) {
                getLogger().debug("Showing Test Ads");
                for (IAdNetwork an : networks) {
                    try {
                        an.init(ll);
                    } catch (Exception e) {
                        LogDumper.get().dumpDebug(e);
                        getLogger().warn(e.getMessage());
                    }
                }
            }
        } else {
            // A null layout or list initialises nothing and only logs an error.
            getLogger().error("Not Showing Test Ads - parent layout or networks null!");
        }
    }
    //----------------------------------------------------------TEST-------------------------------------
    protected void destroyTestAds(List<? extends IAdNetwork> networks) {
        if (networks != null) {
            // Calls destroyAd on each entry under the list lock; a failure is dumped and logged
            // and the loop continues. Called from destroyAll, the lock is taken again by the same
            // thread, which Java monitors allow.
            synchronized (networks) {
                getLogger().debug("Destroying Test Ads");
                for (IAdNetwork an : networks) {
                    try {
                        an.destroyAd();
                    } catch (Exception e) {
                        LogDumper.get().dumpDebug(e);
                        getLogger().warn(e.getMessage());
                    }
                }
            }
        }
    }
    //-----------------------destroyAll-----------------------------
    public void destroyAll() {
        // Destroys and then clears the list under its lock, so show afterwards initialises
        // nothing; a null list skips straight to setting the destroyed flag.
        List<? extends IAdNetwork> type = getNetworks();
        if(type!=null) {
            synchronized (type) {
                destroyTestAds(type);
                type.clear();
            }
        }
        _destroyed = true;
    }
    //-----------------------show-----------------------------
    @Override
    public void show() {
        // Uses the layout currently held, which may still be the one given at construction.
        showTestAds(getNetworks(),getParentLayout());
    }
    //-----------------------show-----------------------------
    @Override
    public void show(LinearLayout ll) {
        // Sets the layout first, which resets every entry's request counter, and then initialises
        // all entries into that layout.
        setParentLayout(ll);
        showTestAds(getNetworks(), getParentLayout());
    }

    public boolean isMale() {
        // The result follows the parity of the current time in milliseconds, so two calls a
        // millisecond apart can return different values.
        return System.currentTimeMillis()%2==1;
    }
}
