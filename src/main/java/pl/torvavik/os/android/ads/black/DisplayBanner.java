package pl.torvavik.os.android.ads.black;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Puts a scheduled banner on screen: a web view loading the banner page for the banner's code and
 * size (kept invisible until its content arrives) and, unless hidden by configuration, a close
 * button. Then schedules the hide when hideAfter is set.
 */
class DisplayBanner implements Runnable {

    static final String BANNERS_URL = "https://www.black6adv.com/banners/";

    private final Banner banner;

    DisplayBanner(Banner banner) {
        this.banner = banner;
    }

    @Override
    public void run() {
        Context context = banner.contextReference.get();
        // Only a still scheduled banner of a visible activity is shown; a hide in between wins.
        if (context == null || !banner.activityIsVisible.get() || !banner.willFitOnScreen()
                || !banner.state.compareAndSet(BannerState.SCHEDULED, BannerState.ON_SCREEN)) {
            return;
        }
        banner.removeAllViews();
        final FrameLayout frame = new FrameLayout(context);
        WebView webView = new WebView(context);
        webView.setVisibility(View.INVISIBLE);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new Black6AdvWebViewClient(banner, webView));
        frame.addView(webView, new FrameLayout.LayoutParams(Utils.dpToPx(banner, banner.size.width),
                Utils.dpToPx(banner, banner.size.height)));
        // Hides only this showing: once it is gone its frame is off the banner, and a later
        // showing has a frame of its own.
        final Runnable autoHide = new Runnable() {
            @Override
            public void run() {
                if (frame.getParent() == banner) {
                    new HideBanner(banner).run();
                }
            }
        };
        if (!banner.hideCloseButton) {
            TextView close = new TextView(context);
            close.setText("\u2715");
            close.setGravity(Gravity.CENTER);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    banner.removeCallbacks(autoHide);
                    banner.post(new HideBanner(banner));
                }
            });
            frame.addView(close, new FrameLayout.LayoutParams(Utils.dpToPx(banner, 24), Utils.dpToPx(banner, 24),
                    Gravity.TOP | Gravity.END));
        }
        banner.addView(frame, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        banner.setVisibility(View.VISIBLE);
        Uri.Builder url = Uri.parse(BANNERS_URL).buildUpon()
                .appendQueryParameter("code", banner.code)
                .appendQueryParameter("w", String.valueOf(banner.size.width))
                .appendQueryParameter("h", String.valueOf(banner.size.height));
        String uid = Utils.read(context, "uid");
        if (uid != null) {
            url.appendQueryParameter("uid", uid);
        }
        webView.loadUrl(url.build().toString());
        if (banner.hideAfter > 0) {
            banner.postDelayed(autoHide, Utils.toMs(banner.hideAfter));
        }
    }
}
