package pl.torvavik.os.android.ads.adapters.smaato.revmob;

import android.app.Activity;

import com.revmob.RevMobAdsListener;
import com.revmob.ads.banner.RevMobBanner;
import com.revmob.ads.interstitial.RevMobFullscreen;

/**
 * One RevMob banner and one RevMob fullscreen shared by the Smaato mediation adapters. Placement ids
 * come from the Smaato server parameters and are set before each request.
 */
class RevMobWrapper {

    private static RevMobWrapper _instance;
    private static String _bannerPlacementId;
    private static String _interstitialPlacementId;

    private RevMobBanner _banner;
    private RevMobFullscreen _fullscreen;

    private RevMobWrapper() {
    }

    static synchronized RevMobWrapper getInstance() {
        if (_instance == null) {
            _instance = new RevMobWrapper();
        }
        return _instance;
    }

    static void setBannerPlacementId(String placementId) {
        _bannerPlacementId = placementId;
    }

    static void setInterstitialPlacementId(String placementId) {
        _interstitialPlacementId = placementId;
    }

    /**
     * Releases the previous banner and loads a new one for the current placement; the listener gets
     * the banner view once it is received.
     */
    void requestBanner(Activity activity, final IExternalBannerListener listener) {
        if (_banner != null) {
            _banner.release();
        }
        final RevMobBanner[] banner = new RevMobBanner[1];
        banner[0] = new RevMobBanner(activity, new ExternalAdsListener(listener) {
            @Override
            public void onRevMobAdReceived() {
                listener.loaded(banner[0]);
            }
        });
        _banner = banner[0];
        _banner.setPlacementId(_bannerPlacementId);
        _banner.setAutoShow(true);
        _banner.load();
    }

    /**
     * Loads a fullscreen ad for the current placement without showing it; showInterstitial shows it.
     */
    void requestInterstitial(Activity activity, final IExternalInterstitialListener listener) {
        _fullscreen = new RevMobFullscreen(activity, new ExternalAdsListener(listener) {
            @Override
            public void onRevMobAdReceived() {
                listener.loaded();
            }
        });
        _fullscreen.setAutoShow(false);
        _fullscreen.load(_interstitialPlacementId);
    }

    /**
     * Does nothing before requestInterstitial.
     */
    void showInterstitial() {
        if (_fullscreen != null) {
            _fullscreen.show();
        }
    }

    /**
     * Forwards RevMob's events to the mediation adapter's listener.
     */
    private static abstract class ExternalAdsListener extends RevMobAdsListener {
        private final IExternalAdListener _listener;

        ExternalAdsListener(IExternalAdListener listener) {
            _listener = listener;
        }

        @Override
        public void onRevMobAdNotReceived(String message) {
            _listener.failedToLoad();
        }

        @Override
        public void onRevMobAdDisplayed() {
            _listener.displayed();
        }

        @Override
        public void onRevMobAdClicked() {
            _listener.clicked();
        }

        @Override
        public void onRevMobAdDismissed() {
            _listener.closed();
        }
    }
}
