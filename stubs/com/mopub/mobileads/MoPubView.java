// Stand-in for MoPub SDK com.mopub.mobileads.MoPubView: a banner that shows a plain "Ad" placeholder once loaded.
package com.mopub.mobileads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mopub.network.AdResponse;

/**
 * LoadAd() makes no network request: for a set ad unit id it shows a gray "Ad" text and reports
 * loaded, and expand or collapse is never reported, unlike MoPub, which fetches and shows a real
 * creative.
 */
public class MoPubView extends FrameLayout {
    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);
        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);
        void onBannerClicked(MoPubView banner);
        void onBannerExpanded(MoPubView banner);
        void onBannerCollapsed(MoPubView banner);
    }

    private final AdViewController mAdViewController = new AdViewController();
    private String mAdUnitId;
    private BannerAdListener mBannerAdListener;
    private boolean mDestroyed;

    public MoPubView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) { mAdUnitId = adUnitId; }
    public String getAdUnitId() { return mAdUnitId; }
    public void setBannerAdListener(BannerAdListener listener) { mBannerAdListener = listener; }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mDestroyed) return;
                BannerAdListener listener = mBannerAdListener;
                if (mAdUnitId == null) {
                    if (listener != null) listener.onBannerFailed(MoPubView.this, MoPubErrorCode.MISSING_AD_UNIT_ID);
                    return;
                }
                mAdViewController.setAdResponse(new AdResponse("mopub", "html", null, null, null));
                removeAllViews();
                TextView placeholder = new TextView(getContext());
                placeholder.setText("Ad");
                placeholder.setGravity(Gravity.CENTER);
                placeholder.setBackgroundColor(Color.LTGRAY);
                placeholder.setOnClickListener(v -> {
                    if (mBannerAdListener != null) mBannerAdListener.onBannerClicked(MoPubView.this);
                });
                addView(placeholder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                if (listener != null) listener.onBannerLoaded(MoPubView.this);
            }
        });
    }

    public void forceRefresh() { loadAd(); }

    public void destroy() {
        mDestroyed = true;
        removeAllViews();
    }
}
