/*
 * A RelativeLayout that finds a place under a host view, attaches itself there, and loads and
 * shows one native ad at a time through a MoPubNative with several registered renderers. The
 * factory's addRowAds and addImageAds look for an existing instance by the shared NATIVE_AD_ID.
 * They either create one and start a request, or ask the existing one for a non-forced refresh,
 * and each passes a static listener that decides which parts of the ad layout stay visible. A
 * request runs request, findSuitableParent, addToSuitableParent, refresh, refreshInternal and
 * requestInternal; the network listener from getNativeStaticView then calls onAdLoaded and
 * onAdPrepared (which renders) or onAdFailed (which forces a refresh). The StreamTimer, _adRequest
 * and _forceCounter together gate refreshes: a plain refresh needs the two-minute timer to have
 * expired with no request outstanding, while forced refreshes are capped in a row.
 */
package pl.torvavik.os.android.ads.cepheus;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import ch.qos.logback.classic.Logger;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.NativeExpressAdView;
import com.mopub.nativeads.BaseNativeAd;
import com.mopub.nativeads.FacebookAdRenderer;
import com.mopub.nativeads.FlurryNativeAdRenderer;
import com.mopub.nativeads.FlurryViewBinder;
import com.mopub.nativeads.GooglePlayServicesAdRenderer;
import com.mopub.nativeads.MediaViewBinder;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.ViewBinder;
import com.mopub.network.AdRequest;

import pl.torvavik.base.android.activities.preferences.ViewProvider;
import pl.torvavik.base.android.activities.preferences.NativeAdViewFactory;
import pl.torvavik.base.android.utils.layouts.Generator;
import pl.torvavik.base.android.utils.math.AndroidConversions;
import pl.torvavik.base.android.utils.views.UtilsViewsBase;
import pl.torvavik.base.common.logging.core.RootLogger;
import pl.torvavik.os.android.ads.R;
import pl.torvavik.os.android.ads.adapters.mopub.inmobi.InMobiNativeAdRenderer;
import pl.torvavik.os.android.ads.cepheus.anads.AdsInterfaces;
import pl.torvavik.os.android.ads.cepheus.anads.AnAdsAdSizes;
import pl.torvavik.os.android.ads.cepheus.anads.AnAdsCommon;
import pl.torvavik.os.android.events.EventSender;
import pl.torvavik.projects.android.datezone.uncleaned.utils.StreamTimer;

/**
 * Holds control over native ads view - it is not thread safe
 */
public class NativeTorvavikAdView extends RelativeLayout implements ViewProvider {
    /**
     * Icon edge length in dp for the image layout; imageListener converts it to pixels per device,
     * so on a density of 2 the icon becomes 80 by 80 px.
     */
    private static final float MAX_ICON_SIZE = 40f;
    /**
     * Set per instance by addRowAds or addImageAds, and read in render.
     */
    private ViewParent _viewDeclaredParent;

    /**
     * Looks up this class's view by NATIVE_AD_ID anywhere under parentView and stores the declared
     * parent on it; if the id is missing or belongs to another view type, nothing is stored.
     */
    private static void setDeclaredParent(View parentView, ViewParent declaredParent) {
        if (parentView instanceof ViewGroup) {
            View view = ((ViewGroup) parentView).findViewById(NATIVE_AD_ID);
            if (view instanceof NativeTorvavikAdView) {
                ((NativeTorvavikAdView) view)._viewDeclaredParent = declaredParent;
            }
        }
    }

    @Override
    public View asView() {
        return this;
    }

    /**
     * Callbacks fired by the network listener from getNativeStaticView: onAdLoaded before the ad
     * view is rendered and prepared, onAdPrepared after, and onAdFailed on a load error.
     */
    public static interface OnNativeAd {
        void onAdLoaded(NativeTorvavikAdView view, NativeAd nativeAd, View adView);

        void onAdFailed(NativeTorvavikAdView view, NativeErrorCode errorCode);

        void onAdPrepared(NativeTorvavikAdView view, BaseNativeAd baseNativeAd, NativeAd nativeAd, View adView);
    }

    /**
     * Entry point for hosts: each add method puts at most one ad view under the given parent and
     * picks the row or image listener.
     */
    public static class NativeTorvavikAdViewFactory implements NativeAdViewFactory {
        @Override
        public ViewProvider makeNewNativeView(Context context) {
            return new NativeTorvavikAdView(context);
        }

        /**
         * setDeclaredParent runs after init, so render reads the new declared parent only when it
         * is called after this method returns.
         */
        @Override
        public void addRowAds(View parentView, ViewParent declaredParent) {
            init(parentView, rowListener);
            setDeclaredParent(parentView, declaredParent);
        }

        @Override
        public void addImageAds(View parentView, ViewParent declaredParent) {
            init(parentView, imageListener);
            setDeclaredParent(parentView, declaredParent);
        }

        @Override
        public void addImageAds(View parentView) {
            addImageAds(parentView, null);
        }

        @Override
        public void addRowAds(View parentView) {
            addRowAds(parentView, null);
        }

        /**
         * Null parents and non-ViewGroup parents are ignored, so no view is created for them.
         */
        public static void init(View parentView, OnNativeAd listener) {
            if (parentView != null && ViewGroup.class.isAssignableFrom(parentView.getClass())) {
                ViewGroup parent = (ViewGroup) parentView;
                NativeTorvavikAdView nativeTorvavikAdView = (NativeTorvavikAdView)
                        parent.findViewById(NATIVE_AD_ID);
                // A missing view means a first call for this parent: create, attach and request. A
                // found view keeps its current listener, because refresh(false) does not replace
                // it.
                if (nativeTorvavikAdView == null) {
                    nativeTorvavikAdView = new NativeTorvavikAdView(parent.getContext());
                    nativeTorvavikAdView.requestWith(parent, listener);
                } else {
                    // Non-forced, so it only requests again once the timer has timed out and no
                    // request is outstanding.
                    nativeTorvavikAdView.refresh(false);
                }

            }
        }
    }

    // listeners
    private static OnNativeAd rowListener = new OnNativeAd() {
        @Override
        public void onAdLoaded(NativeTorvavikAdView view, NativeAd nativeAd, View adView) {
            NativeTorvavikAdView.forwardAdLoaded(view, nativeAd, adView, this);
        }

        // The hide calls run after render adds adView, so they reach the new adView.
        @Override
        public void onAdPrepared(NativeTorvavikAdView nativeTorvavikAdView, BaseNativeAd baseNativeAd, NativeAd nativeAd, View adView) {
            // Row ads keep only the icon, title and privacy parts: render attaches adView, then
            // text and main image are hidden.
            if (nativeTorvavikAdView != null) {
                if (isStrictDebugEnabled()) {
                    getBaseLogger().info(TAG + " " + "ad loaded - rendering");
                }
                nativeTorvavikAdView.render(nativeAd, adView);
                nativeTorvavikAdView.hideText(true);
                nativeTorvavikAdView.hideImage(true);
            }
        }

        @Override
        public void onAdFailed(NativeTorvavikAdView view, NativeErrorCode errorCode) {
            NativeTorvavikAdView.forwardAdFailed(view, errorCode, this);
        }
    };
    private static OnNativeAd imageListener = new OnNativeAd() {
        @Override
        public void onAdLoaded(NativeTorvavikAdView view, NativeAd nativeAd, View adView) {
            NativeTorvavikAdView.forwardAdLoaded(view, nativeAd, adView, this);
        }

        @Override
        public void onAdFailed(NativeTorvavikAdView view, NativeErrorCode errorCode) {
            NativeTorvavikAdView.forwardAdFailed(view, errorCode, this);
        }

        @Override
        public void onAdPrepared(NativeTorvavikAdView view, BaseNativeAd baseNativeAd, NativeAd nativeAd, View adView) {
            // The icon is resized before render attaches adView, so the first layout pass already
            // uses the fixed square size.
            if (view != null) {
                if (isStrictDebugEnabled()) {
                    getBaseLogger().trace(TAG + " " + "preparing ad view");
                }
                // The cast assumes the icon id names an ImageView in the bound layout; a missing
                // icon skips the resize.
                ImageView iconImage = (ImageView) adView.findViewById(R.id.native_ad_icon_image);
                if (iconImage != null) {
                    ViewGroup.LayoutParams lps = iconImage.getLayoutParams();
                    if (lps != null) {
                        // Width and height are set on the existing params object and not reapplied
                        // with setLayoutParams, so they take effect at the next layout pass.
                        lps.width = (int) AndroidConversions.dip2px(adView.getContext(), MAX_ICON_SIZE);
                        lps.height = (int) AndroidConversions.dip2px(adView.getContext(), MAX_ICON_SIZE);
                    }
                    iconImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }
                if (isStrictDebugEnabled()) {
                    getBaseLogger().info(TAG + " " + "ad loaded - rendering");
                }
                view.render(nativeAd, adView);
                // After render, so it reaches the new adView.
                view.hideText(true);
            }
        }
    };

    /**
     * Generated once per process, so every instance shares the same id; findViewById on a parent
     * returns the first match in its subtree.
     */
    public static final int NATIVE_AD_ID = UtilsViewsBase.generateViewId();
    // logger settings
    private static final String TAG = NativeTorvavikAdView.class.getSimpleName();

    private static Logger getBaseLogger() {
        return RootLogger.get().getRootLogger();
    }

    /**
     * Gates the trace and info logs below, so they cost nothing when strict debug is off.
     */
    protected static boolean isStrictDebugEnabled() {
        return RootLogger.get().isStrictDebugEnabled();
    }

    private final AdsInterfaces _adsInterface;
    private AdRequest _adRequest;
    private MoPubNative _nativeStaticAd;
    private NativeAd _nativeAd;
    private OnNativeAd _onNativeAd;
    private final StreamTimer _timeStreamer;
    private final EventSender _eventsInterface;
    /**
     * Counts forced refreshes attempted in a row; allowForce reads it and resets it.
     */
    private int _forceCounter;
    /**
     * With 3, the first two forced refreshes in a row are allowed and the third is refused.
     */
    private int MAX_FORCE_IN_ROW = 3;

    protected ViewParent getDeclaredParent() {
        return _viewDeclaredParent;
    }

    protected EventSender getEventsInterface() {
        return _eventsInterface;
    }

    /**
     * The listeners here are anonymous classes without an equals override, so this compares
     * identity.
     */
    private boolean hasListener(OnNativeAd listener) {
        return _onNativeAd != null && _onNativeAd.equals(listener);
    }

    /**
     * The listener is set before request so that callbacks from the request started inside it
     * already reach it.
     */
    private void requestWith(ViewGroup parent, OnNativeAd listener) {
        setOnNativeAd(listener);
        request(parent);
        EventSender eventsInterface = getEventsInterface();
        if (eventsInterface != null) {
            eventsInterface.sendAdvertEventNoUserNoNetwork("AdvertRequested", "AdvertNativeCep");
        }
    }

    /**
     * listener is not read here; the only effect besides the event is hooking impression and click
     * callbacks on the NativeAd.
     */
    protected static void forwardAdLoaded(NativeTorvavikAdView nativeTorvavikAdView, NativeAd nativeAd, View adView, OnNativeAd listener) {
        if (nativeTorvavikAdView != null) {
            EventSender eventsInterface = nativeTorvavikAdView.getEventsInterface();
            if (eventsInterface != null) {
                eventsInterface.sendAdvertEventNoUserNoNetwork("AdvertLoaded", "AdvertNativeCep");
            }
            if (nativeAd != null) {
                if (isStrictDebugEnabled()) {
                    getBaseLogger().trace(TAG + " " + "loaded - adding event listener to ad view");
                }
                // The callbacks capture nativeAd and this view, so they keep both reachable as
                // long as the NativeAd holds the listener.
                nativeAd.setMoPubNativeEventListener(new NativeAd.MoPubNativeEventListener() {
                    @Override
                    public void onImpression(View view) {
                        if (nativeTorvavikAdView != null) {
                            nativeTorvavikAdView.onImpressionTrack(nativeAd, view);
                        }
                    }

                    @Override
                    public void onClick(View view) {
                        if (nativeTorvavikAdView != null) {
                            nativeTorvavikAdView.onClickTrack(nativeAd, view);
                        }
                    }
                });
            }

        }
    }

    /**
     * A forced refresh goes out before the failure event is sent; allowForce decides whether a new
     * request is really made.
     */
    private static void forwardAdFailed(NativeTorvavikAdView view, NativeErrorCode errorCode, OnNativeAd listener) {
        if (view != null) {

            getBaseLogger().warn(TAG + " " + "ad load failed {}",
                    errorCode != null ? errorCode.name() : "null");
            view.refresh(true);
            EventSender eventsInterface = view.getEventsInterface();
            if (eventsInterface != null) {
                eventsInterface.sendAdvertEventNoUserNoNetwork("AdvertLoadFailed", "AdvertNativeCep");
            }
        }
    }

    private void onClickTrack(NativeAd nativeAd, View view) {
        if (nativeAd != null) {
            nativeAd.toString();
        }
    }

    private void onImpressionTrack(NativeAd nativeAd, View view) {
        if (nativeAd != null) {
            nativeAd.toString();
        }
    }

    public String getNetwork() {
        // Chooses by the parity of the current millisecond clock: 1234567 is odd and gives
        // admob_native, 1234568 gives MoPub.
        return System.currentTimeMillis() % 2 == 1 ? "admob_native" : "MoPub";
    }

    public void setOnNativeAd(OnNativeAd onNativeAd) {
        _onNativeAd = onNativeAd;
    }

    public OnNativeAd getOnNativeAd() {
        return _onNativeAd;
    }

    /**
     * A forced call clears the outstanding request marker first, so hasRequest reads false for the
     * checks below.
     */
    public void refresh(boolean force) {
        if (force) {
            _adRequest = null;
        }
        if (isStrictDebugEnabled()) {
            getBaseLogger().trace(TAG + ":refresh({}) will try to refresh", force);
        }
        if (_timeStreamer != null) {
            try {
                // Plain refreshes need both an expired timer and no request in flight. A forced
                // one skips the timer, and allowForce is only called when the first clause fails,
                // so only those calls count toward the cap.
                if ((_timeStreamer.isTimeout() && !hasRequest()) || (force && allowForce())) {
                    refreshInternal();
                    if (isStrictDebugEnabled()) {
                        getBaseLogger().trace(TAG + ":refresh({}) refreshed", force);
                    }

                } else {
                    if (isStrictDebugEnabled()) {
                        getBaseLogger().trace(TAG + ":refresh({}) skipped - ahs request: ", force, hasRequest());
                    }
                }

            } catch (InstantiationException e) {
                if (isStrictDebugEnabled()) {
                    getBaseLogger().warn(TAG + ":refresh({}) {}", force, e.getMessage());
                }
                // When the timeout check throws InstantiationException, the request is made anyway
                // instead of being skipped.
                refreshInternal();
            }
        }
    }

    // limits forced refreshes in a row; the counter is reset once the timer has timed out
    private boolean allowForce() {
        // The result is computed before the finally block runs, so the call that takes the counter
        // to 3 returns false even if the block then resets it.
        try {
            boolean result = ++_forceCounter < MAX_FORCE_IN_ROW;
            return result;
        } finally {
            // Trace: counter 2 becomes 3 and returns false; if the timer has timed out it drops to
            // 0, so the next forced call counts 1 and is allowed.
            if (_forceCounter >= MAX_FORCE_IN_ROW) {
                if (_timeStreamer != null && _timeStreamer.isTimeoutSafe()) {
                    _forceCounter = 0;
                    getBaseLogger().trace(":allowForce() reset force in a row counter ");
                }
            }
        }
    }

    /**
     * Restarts the timer before requesting, so plain refreshes are blocked for the next two
     * minutes even if the view has no parent and no request is sent.
     */
    private void refreshInternal() {
        if (_timeStreamer != null) {
            // 120000 ms is two minutes.
            _timeStreamer.setTimeout(120000);
            _timeStreamer.start();
            // The request needs this view's current parent; request attaches the view before
            // calling refresh, so on the first call it is set.
            ViewGroup parent = getParentViewGroup();
            if (parent != null) {
                requestInternal(parent);
            }
        }
    }
    /**
     * Raw pixel padding passed to setPadding for the ad view; the ListView case uses the larger
     * value.
     */
    private int _minAdPadding = 10;
    private int _minAdPaddingListView = 60;

    /**
     * The id set here is what init and setDeclaredParent search for, so a NativeTorvavikAdView
     * always matches NATIVE_AD_ID unless setId is called again.
     */
    public NativeTorvavikAdView(Context context) {
        super(context);
        setId(NATIVE_AD_ID);
        this._adsInterface = AnAdsCommon.getInstance(context);
        _eventsInterface = _adsInterface.getEventsInterface();
        _timeStreamer = new StreamTimer();
    }

    /**
     * Replaces whatever is shown with adView; nativeAd may be null when the ad view does not come
     * from MoPubNative.
     */
    public void render(NativeAd nativeAd, View adView) {
        if (isStrictDebugEnabled()) {
            getBaseLogger().trace(TAG + " " + "adding rendered view");
        }
        removeAllViews();
        // The previous NativeAd is destroyed only if it is a different object, so rendering the
        // same ad twice keeps it alive.
        if (_nativeAd != null && _nativeAd != nativeAd) {
            _nativeAd.destroy();
        }
        _nativeAd = nativeAd;
        // Params from createAdView may be absent, in which case RelativeLayout params are created
        // here and then resized below.
        ViewGroup.LayoutParams lps = adView.getLayoutParams();
        if (lps == null) {
            lps = generateDefaultLayoutParams();
            adView.setLayoutParams(lps);
        }
        // Always full width and content height, whatever the ad layout declared.
        lps.height = LayoutParams.WRAP_CONTENT;
        lps.width = LayoutParams.MATCH_PARENT;
        // Example: with a declared parent that is a ListView, the padding is 60 on all four sides;
        // otherwise 10.
        setPaddingAll(adView,
                isParentListView(adView) ?
                        _minAdPaddingListView : _minAdPadding);
        addView(adView);
        postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 2000);
        getBaseLogger().info(TAG + " " + "{} ad was added to parent view",
                nativeAd != null ? nativeAd.getBaseNativeAd().toString() : "null");
    }

    /**
     * The && operators bind before the ||, so this is true when adView currently sits in a
     * ListView or when the declared parent is a ListView.
     */
    private boolean isParentListView(View adView) {
        return adView != null && adView.getParent() != null &&
                ListView.class.isAssignableFrom(
                        adView.getParent().getClass()) || (getDeclaredParent() != null && ListView.class.isAssignableFrom(getDeclaredParent().getClass()));
    }

    /**
     * Null when detached or when the parent is not a ViewGroup; the hide methods, destroy and
     * refreshInternal depend on it.
     */
    public ViewGroup getParentViewGroup() {
        ViewParent parent = getParent();
        ViewGroup parentViewGroup = parent != null && ViewGroup.class.isAssignableFrom(parent.getClass()) ?
                (ViewGroup) parent : null;
        return parentViewGroup;
    }

    /**
     * Any exception during placing or refreshing is logged with its message only and not passed
     * on.
     */
    public void request(ViewGroup parent) {
        if (parent != null) {
            try {
                if (isStrictDebugEnabled()) {
                    getBaseLogger().trace(TAG + " " + "making ad request");
                }
                // The view goes into the found container, not necessarily into parent itself.
                ViewGroup suitableParent = findSuitableParent(parent);
                addToSuitableParent(suitableParent);
                refresh(true);
            } catch (Exception e) {
                getBaseLogger().warn(e.getMessage());
            }

        }

    }

    /**
     * suitableParent is not read; the request uses the MoPubNative built once per instance, and
     * the returned request marks a load in flight until onAdLoadFinished clears it.
     */
    private void requestInternal(ViewGroup suitableParent) {
        initMopubNative();
        if (_nativeStaticAd != null) {
            _adRequest = _nativeStaticAd.makeRequest();
        }
    }

    /**
     * Runs its body only once per instance, so renderers and the title position are fixed at the
     * first request.
     */
    private void initMopubNative() {
        if (_nativeStaticAd == null) {
            if (isStrictDebugEnabled()) {
                getBaseLogger().trace(TAG + " " + "preparing native ad and registering renderers");
            }
            // The unit id is looked up by the key mopub_n1 through the ads delegate; passing this
            // makes the load callbacks reach this view's listener.
            _nativeStaticAd = getNativeStaticView(this, _adsInterface.getDelegateSafe().getMoPubUnit("mopub_n1"));
            // Reads _isTitleAbove here, so setTitleAbove affects layout only when called before
            // the first request.
            ViewBinderWrapper<ViewBinder> nativeViewBinderWrapper =
                    NativeTorvavikAdView.<ViewBinder>getNativeViewBinder(ViewBinder.class, _isTitleAbove);
            // All five renderers share one ViewBinder, so they fill the same layout ids.
            registerMoPubRenderer(_nativeStaticAd, nativeViewBinderWrapper);
            registerFbRenderer(_nativeStaticAd, nativeViewBinderWrapper);
            registerFlurryRenderer(_nativeStaticAd, nativeViewBinderWrapper);
            registerGoogleRenderer(_nativeStaticAd, nativeViewBinderWrapper);
            registerInMobiRenderer(_nativeStaticAd, nativeViewBinderWrapper);
        }
    }

    private void registerGoogleRenderer(MoPubNative nativeStaticAd, ViewBinderWrapper<ViewBinder> nativeViewBinderWrapper) {
        GooglePlayServicesAdRenderer renderer = new GooglePlayServicesAdRenderer(nativeViewBinderWrapper.getViewBinder());
        nativeStaticAd.registerAdRenderer(renderer);
    }


    private void registerInMobiRenderer(MoPubNative nativeStaticAd, ViewBinderWrapper<ViewBinder> nativeViewBinderWrapper) {
        InMobiNativeAdRenderer renderer = new InMobiNativeAdRenderer(nativeViewBinderWrapper.getViewBinder());
        nativeStaticAd.registerAdRenderer(renderer);
    }

    private void registerFlurryRenderer(MoPubNative nativeStaticAd, ViewBinderWrapper<ViewBinder> nativeViewBinderWrapper) {
        // Flurry also gets the wrapper's video group id, 9 for a plain ViewBinder.
        FlurryViewBinder.Builder flurryViewBinderBuilder = new FlurryViewBinder.Builder(nativeViewBinderWrapper.getViewBinder())
                .videoViewId(nativeViewBinderWrapper.getVideoGroupId());
        FlurryNativeAdRenderer renderer = new FlurryNativeAdRenderer(flurryViewBinderBuilder.build());
        nativeStaticAd.registerAdRenderer(renderer);
    }

    private void registerFbRenderer(MoPubNative nativeStaticAd, ViewBinderWrapper<ViewBinder> nativeViewBinderWrapper) {
        FacebookAdRenderer fbRenderer = new FacebookAdRenderer(nativeViewBinderWrapper.getViewBinder());
        nativeStaticAd.registerAdRenderer(fbRenderer);
    }

    private void registerMoPubRenderer(final MoPubNative nativeStaticAd, ViewBinderWrapper<ViewBinder> nativeViewBinderWrapper) {
        MoPubStaticNativeAdRenderer moPubStaticNativeAdRenderer = new MoPubStaticNativeAdRenderer(nativeViewBinderWrapper.getViewBinder());
        nativeStaticAd.registerAdRenderer(moPubStaticNativeAdRenderer);
    }

    /**
     * Loads an express ad view whose events carry networkName; on success it is rendered in place
     * of the current ad.
     */
    private void requestAdmob(final String networkName) {
        NativeExpressAdView admobAdView = new NativeExpressAdView(getContext());
        // The unit id comes from the delegate by the key admob_n2.
        admobAdView.setAdUnitId(_adsInterface.getDelegateSafe().getAdMobCa("admob_n2"));
        admobAdView.setAdSize(AnAdsAdSizes.ADMOB_NAT_S003_SIZE);
        final NativeExpressAdView finalAdmobAdView = admobAdView;
        admobAdView.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                if (getEventsInterface() != null) {
                    getEventsInterface().sendAdvertEventNoUser("AdvertDismissed",
                            "AdvertNativeCep", networkName);
                }
            }

            @Override
            public void onAdFailedToLoad(int by) {
                if (getEventsInterface() != null) {
                    getEventsInterface().sendAdvertEventNoUser("AdvertLoadFailed",
                            "AdvertNativeCep", networkName);
                }
                // A failed load forces a refresh, still subject to allowForce.
                refresh(true);
            }

            @Override
            public void onAdLeftApplication() {
                // do nothing
            }

            @Override
            public void onAdOpened() {
                if (getEventsInterface() != null) {
                    getEventsInterface().sendAdvertEventNoUser("AdvertOpened",
                            "AdvertNativeCep", networkName);
                }
            }

            @Override
            public void onAdLoaded() {
                if (getEventsInterface() != null) {
                    getEventsInterface().sendAdvertEventNoUser("AdvertLoaded",
                            "AdvertNativeCep", networkName);
                }
                // A null NativeAd is passed, so render destroys any previous NativeAd and stores
                // null.
                render(null, finalAdmobAdView);
            }
        });
        com.google.android.gms.ads.AdRequest request = new com.google.android.gms.ads.AdRequest.Builder()
                .build();
        admobAdView.loadAd(request);
        if (getEventsInterface() != null) {
            getEventsInterface().sendAdvertEventNoUser("AdvertRequested",
                    "AdvertNativeCep", networkName);
        }
    }

    private void addToSuitableParent(ViewGroup suitableParent) {
        if (isStrictDebugEnabled()) {
            getBaseLogger().trace(TAG + " " + "attaching self to parent");
        }
        // Skips a null parent, this view itself, and a parent that already holds this view as a
        // direct child, so repeated requests do not add it twice.
        if (suitableParent != null && !suitableParent.equals(this) && suitableParent.indexOfChild(this) == -1) {
            // In a RelativeLayout with children, this view is placed below the last child; with no
            // children it is added with default params.
            if (RelativeLayout.class.isAssignableFrom(suitableParent.getClass())) {
                RelativeLayout relative = (RelativeLayout) suitableParent;
                int childCount = relative.getChildCount();
                if (childCount > 0) {
                    View bottom = relative.getChildAt(childCount - 1);
                    // A child without an id returns View.NO_ID, which is passed on as the anchor.
                    int below = bottom.getId();
                    addDefaultLayoutParams(suitableParent, below);
                }
            }
            suitableParent.addView(this);
        }
    }

    /**
     * Leaves layout params that are already set untouched, so only the first attach positions the
     * view.
     */
    private void addDefaultLayoutParams(ViewGroup suitableParent, int anchorBelow) {
        if (!hasLayoutParams()) {
            try {
                // Falls back to this view's own parent when no usable container was given.
                if (suitableParent == null || suitableParent.equals(this)) {
                    suitableParent = getParentViewGroup();
                }

                Generator generator = new Generator(getContext());
                ViewGroup.LayoutParams lps = generator.createLayoutParamsForViewOrThrowAddBellow(
                        suitableParent, anchorBelow);
                setLayoutParams(lps);
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same padding on all four sides, in pixels.
     */
    public void setPaddingAll(View view, int padding) {
        view.setPadding(padding, padding, padding, padding);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return super.generateLayoutParams(attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return super.generateLayoutParams(p);
    }

    /**
     * Both dimensions wrap content; render then overrides them to match parent width and wrap
     * content height.
     */
    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    private boolean hasLayoutParams() {
        return getLayoutParams() != null;
    }

    /**
     * Pairs a view binder with the view id used for video content; Flurry is the only renderer
     * here that reads the id.
     */
    private static class ViewBinderWrapper<T> {
        private final int _videoGroupId;
        private final T _viewBinder;

        public int getVideoGroupId() {
            return _videoGroupId;
        }

        public T getViewBinder() {
            return _viewBinder;
        }

        public ViewBinderWrapper(T viewBinder, int videoGroupId) {
            this._videoGroupId = videoGroupId;
            this._viewBinder = viewBinder;
        }
    }


    /**
     * Defaults to the title-above layout.
     */
    private boolean _isTitleAbove = true;

    public NativeTorvavikAdView setTitleAbove(boolean titleAbove) {
        this._isTitleAbove = titleAbove;
        return this;
    }

    /**
     * True sets GONE, false sets VISIBLE. The
     * search starts from the parent, so it finds the first matching id anywhere under the parent.
     * With no parent, nothing happens. The other hide methods follow the same rule.
     */
    public void hideTitle(boolean hide) {
        ViewGroup parent = getParentViewGroup();
        View v = parent != null ? parent.findViewById(R.id.native_ad_title) : null;

        if (v != null) {
            v.setVisibility(hide ? GONE : VISIBLE);
        }
    }

    /**
     * Same lookup and visibility rule as hideTitle, for the icon id.
     */
    public void hideIcon(boolean hide) {
        ViewGroup parent = getParentViewGroup();
        View v = parent != null ? parent.findViewById(R.id.native_ad_icon_image) : null;

        if (v != null) {
            v.setVisibility(hide ? GONE : VISIBLE);
        }
    }

    public void hidePrivacy(boolean hide) {
        ViewGroup parent = getParentViewGroup();
        View v = parent != null ? parent.findViewById(R.id.native_ad_privacy_information_icon_image) : null;

        if (v != null) {
            v.setVisibility(hide ? GONE : VISIBLE);
        }
    }

    public void hideImage(boolean hide) {
        ViewGroup parent = getParentViewGroup();
        View v = parent != null ? parent.findViewById(R.id.native_ad_main_image) : null;

        if (v != null) {
            v.setVisibility(hide ? GONE : VISIBLE);
        }
    }

    public void hideText(boolean hide) {
        ViewGroup parent = getParentViewGroup();
        View v = parent != null ?
                parent.findViewById(R.id.native_ad_text) : null;

        if (v != null) {
            v.setVisibility(hide ? GONE : VISIBLE);
        }
    }


    /**
     * Covers icon, privacy, title and text; the main image is left as it is.
     */
    public void hideAllExceptImage(boolean hide) {
        hideIcon(hide);
        hidePrivacy(hide);
        hideTitle(hide);
        hideText(hide);
    }

    /**
     * Only a trailing ScrollView changes the result. If its last child is a ViewGroup, that child
     * is used; if the ScrollView is empty, the ScrollView is used; otherwise parent is returned
     * unchanged.
     */
    private ViewGroup findSuitableParent(ViewGroup parent) {
        if (isStrictDebugEnabled()) {
            getBaseLogger().trace(TAG + " " + "finding suitable parent");
        }
        final Class<ScrollView> scrollClass = ScrollView.class;
        final Class<ViewGroup> viewGroupClass = ViewGroup.class;
        if (parent != null) {
            int childCount = parent.getChildCount();
            if (childCount > 0) {
                View lastChild = parent.getChildAt(childCount - 1);
                // Example: parent holds a header and a ScrollView wrapping a LinearLayout, so the
                // LinearLayout is returned.
                if (scrollClass.isAssignableFrom(lastChild.getClass())) {
                    ScrollView lastAsScroll = (ScrollView) lastChild;
                    childCount = lastAsScroll.getChildCount();
                    if (childCount > 0) {
                        View lastViewInScroll = lastAsScroll.getChildAt(childCount - 1);
                        if (viewGroupClass.isAssignableFrom(lastViewInScroll.getClass())) {
                            parent = (ViewGroup) lastViewInScroll;
                        }
                    } else {
                        // An empty ScrollView takes the view itself as its single child.
                        parent = lastAsScroll;
                    }
                }
            }
        }
        return parent;
    }

    /**
     * Set only by destroy and read only through isDestroyed.
     */
    private boolean _destroyed = false;

    public boolean isDestroyed() {
        return _destroyed;
    }

    /**
     * Order: detach from the parent, drop the rendered ad view, then destroy the loader and the
     * current NativeAd.
     */
    public void destroy() {
        if (isStrictDebugEnabled()) {
            getBaseLogger().trace(TAG + " " + "destroying view");
        }
        ViewGroup parent = getParentViewGroup();
        if (parent != null) {
            parent.removeView(this);
        }
        removeAllViews();
        if (_nativeStaticAd != null) {
            _nativeStaticAd.destroy();
        }
        if (_nativeAd != null) {
            _nativeAd.destroy();
            _nativeAd = null;
        }
        _destroyed = true;
    }

    /**
     * Picks the title-above or title-below layout and binds the same ids for both, plus the
     * sponsored text id as an extra.
     */
    public static <T> ViewBinderWrapper<T> getNativeViewBinder(Class<T> viewbinderClass, boolean isAbove) {
        ViewBinder nativeViewBinder = new ViewBinder.Builder(isAbove ? R.layout.mopub_native_ads_layout
                : R.layout.mopub_native_ads_tittle_bellow_layout)
                .mainImageId(R.id.native_ad_main_image)
                .iconImageId(R.id.native_ad_icon_image)
                .titleId(R.id.native_ad_title)
                .textId(R.id.native_ad_text)
                .privacyInformationIconImageId(R.id.native_ad_privacy_information_icon_image)
                .addExtra("sponsoredtext", R.id.sponsored_text)
                .build();
        // ViewBinder gives the real binder with video id 9, MediaViewBinder gives an empty wrapper
        // with id 0, and any other class gives null.
        return viewbinderClass.equals(ViewBinder.class) ? new ViewBinderWrapper<T>((T) nativeViewBinder,
                9) :
                viewbinderClass.equals(MediaViewBinder.class) ?
                        new ViewBinderWrapper<T>(null, 0) : null;
    }

    /**
     * Callbacks only reach the OnNativeAd listener when parent is a NativeTorvavikAdView;
     * initMopubNative passes this.
     */
    protected MoPubNative getNativeStaticView(final ViewGroup parent, final String unitId) {
        // The context for creating ad views is taken once from parent, here always this view.
        final Context context = parent.getContext();
        MoPubNative moPubNative = new MoPubNative(context, unitId, new MoPubNative.MoPubNativeNetworkListener() {
            @Override
            public void onNativeLoad(final NativeAd nativeAd) {
                // Order per load: onAdLoaded, render and prepare the ad view, onAdPrepared, then
                // the in-flight marker is cleared.
                if (parent != null) {
                    // The ad view is created against parent but not attached here; render attaches
                    // it later through onAdPrepared.
                    final View adView = nativeAd.createAdView(context, parent);
                    if (NativeTorvavikAdView.class.isAssignableFrom(parent.getClass())) {
                        NativeTorvavikAdView adParent = (NativeTorvavikAdView) parent;
                        OnNativeAd onNativeAd = adParent.getOnNativeAd();
                        if (onNativeAd != null) {
                            onNativeAd.onAdLoaded(adParent, nativeAd, adView);
                        }
                    }
                    // The ad content is bound and prepared before onAdPrepared runs, so listeners
                    // see a filled view.
                    nativeAd.renderAdView(adView);
                    nativeAd.prepare(adView);
                    BaseNativeAd baseNativeAd = nativeAd.getBaseNativeAd();
                    baseNativeAd.prepare(adView);
                    if (NativeTorvavikAdView.class.isAssignableFrom(parent.getClass())) {
                        NativeTorvavikAdView adParent = (NativeTorvavikAdView) parent;
                        OnNativeAd onNativeAd = adParent.getOnNativeAd();
                        if (onNativeAd != null) {
                            onNativeAd.onAdPrepared(adParent, baseNativeAd, nativeAd, adView);
                        }
                        // Clearing the request marker lets a later refresh(false) request again
                        // once the timer times out.
                        adParent.onAdLoadFinished(true);
                    }
                }
            }

            @Override
            public void onNativeFail(NativeErrorCode errorCode) {
                // A failure reaches the listener first, so the forced refresh in forwardAdFailed
                // runs before the marker is cleared here.
                if (parent != null && NativeTorvavikAdView.class.isAssignableFrom(parent.getClass())) {
                    NativeTorvavikAdView adParent = (NativeTorvavikAdView) parent;
                    OnNativeAd onNativeAd = adParent.getOnNativeAd();
                    if (onNativeAd != null) {
                        onNativeAd.onAdFailed(adParent, errorCode);
                    }
                    adParent.onAdLoadFinished(false);
                }
            }
        });
        return moPubNative;
    }

    /**
     * success is not read; both outcomes clear the marker the same way.
     */
    private void onAdLoadFinished(boolean success) {
        _adRequest = null;
    }

    /**
     * True from makeRequest until a load finishes or a forced refresh clears it.
     */
    private boolean hasRequest() {
        return _adRequest != null;
    }
}
