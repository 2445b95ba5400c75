package pl.torvavik.os.android.ads.black;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * Takes the banner off screen (or cancels a scheduled display) and, while the activity stays
 * visible and showAgainAfter is set, schedules it to show again.
 */
class HideBanner implements Runnable {

    private final Banner banner;

    HideBanner(Banner banner) {
        this.banner = banner;
    }

    @Override
    public void run() {
        if (banner.state.getAndSet(BannerState.HIDDEN) == BannerState.HIDDEN) {
            return;
        }
        destroyWebViews(banner);
        banner.removeAllViews();
        banner.setVisibility(View.GONE);
        if (banner.showAgainAfter > 0 && banner.activityIsVisible.get()
                && banner.state.compareAndSet(BannerState.HIDDEN, BannerState.SCHEDULED)) {
            banner.postDelayed(new DisplayBanner(banner), Utils.toMs(banner.showAgainAfter));
        }
    }

    private static void destroyWebViews(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof WebView) {
                ((WebView) child).destroy();
            } else if (child instanceof ViewGroup) {
                destroyWebViews((ViewGroup) child);
            }
        }
    }
}
