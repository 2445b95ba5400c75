// Stand-in for Facebook Audience Network com.facebook.ads.NativeAd: loadAd() reports a loaded text-only ad
// (no fill without a placement id); registered views report clicks.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.List;

public class NativeAd implements Ad {
    public static class Image {
        private final String mUrl;
        private final int mWidth, mHeight;
        public Image(String url, int width, int height) { mUrl = url; mWidth = width; mHeight = height; }
        public String getUrl() { return mUrl; }
        public int getWidth() { return mWidth; }
        public int getHeight() { return mHeight; }
    }

    public static class Rating {
        private final double mValue, mScale;
        public Rating(double value, double scale) { mValue = value; mScale = scale; }
        public double getValue() { return mValue; }
        public double getScale() { return mScale; }
    }

    private final Context mContext;
    private final String mPlacementId;
    private AdListener mAdListener;
    private boolean mLoaded;

    public NativeAd(Context context, String placementId) { mContext = context; mPlacementId = placementId; }

    @Override public String getPlacementId() { return mPlacementId; }
    public void setAdListener(AdListener listener) { mAdListener = listener; }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            mLoaded = mPlacementId != null;
            if (mAdListener == null) return;
            if (mLoaded) mAdListener.onAdLoaded(this); else mAdListener.onError(this, AdError.NO_FILL);
        });
    }

    /**
     * Fixed texts take the place of the title, body and call to action Audience Network returns
     * for a loaded ad; before loading they are null.
     */
    public String getAdTitle() { return mLoaded ? "Ad" : null; }
    public String getAdBody() { return mLoaded ? "Sponsored" : null; }
    public String getAdCallToAction() { return mLoaded ? "Open" : null; }
    /**
     * Cover image and icon are null even after loading, whereas Audience Network supplies them
     * with a loaded ad.
     */
    public Image getAdCoverImage() { return null; }
    public Image getAdIcon() { return null; }
    public Rating getAdStarRating() { return null; }

    public void registerViewForInteraction(View view, List<View> clickableViews) {
        View.OnClickListener click = v -> { if (mAdListener != null) mAdListener.onAdClicked(this); };
        for (View v : clickableViews) v.setOnClickListener(click);
        if (mAdListener != null) mAdListener.onLoggingImpression(this);
    }

    @Override
    public void destroy() { mLoaded = false; }
}
