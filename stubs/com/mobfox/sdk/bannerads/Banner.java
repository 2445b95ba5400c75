// Stand-in for MobFox SDK com.mobfox.sdk.bannerads.Banner: load() answers an ad for a set inventory hash (no ad
// otherwise) and draws it into its MobFoxWebView.
package com.mobfox.sdk.bannerads;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.mobfox.sdk.webview.MobFoxWebView;
import com.mobfox.sdk.webview.MobFoxWebViewLoadAdListener;

import org.json.JSONObject;

/**
 * Load() makes no network request: with any inventory hash set it draws a fixed "Ad" and reports a
 * response, ignoring smart, location and autoplay, unlike MobFox, which asks its server.
 */
public class Banner extends FrameLayout {
    private final MobFoxWebView mWebView;
    private String mInventoryHash, mAutoplay;
    private MobFoxWebViewLoadAdListener mListener;
    private boolean mSmart;
    private Location mLocation;

    public Banner(Context context) {
        super(context);
        mWebView = new MobFoxWebView(context);
        addView(mWebView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setInventoryHash(String hash) { mInventoryHash = hash; }
    public void setLoadAdListener(MobFoxWebViewLoadAdListener listener) { mListener = listener; }
    public void setSmart(boolean smart) { mSmart = smart; }
    public void setLocation(Location location) { mLocation = location; }
    public void setAutoplay(String autoplay) { mAutoplay = autoplay; }

    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mInventoryHash == null) {
                if (mListener != null) mListener.onNoAd(mWebView);
                return;
            }
            try {
                JSONObject ad = new JSONObject().put("type", "banner").put("title", "Ad");
                mWebView.render(ad.getString("title"));
                if (mListener != null) mListener.onAdResponse(mWebView, ad);
            } catch (Exception e) {
                if (mListener != null) mListener.onError(mWebView, e);
            }
        });
    }
}
