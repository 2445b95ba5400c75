// Stand-in for Facebook Audience Network com.facebook.ads.AdView: a banner showing a plain "Ad" placeholder once
// loaded (no fill without a placement id).
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AdView extends RelativeLayout implements Ad {
    private final String mPlacementId;
    private final AdSize mAdSize;
    private AdListener mAdListener;
    private boolean mAutoRefresh = true, mDestroyed;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        mPlacementId = placementId; mAdSize = adSize;
    }

    @Override public String getPlacementId() { return mPlacementId; }
    public void setAdListener(AdListener listener) { mAdListener = listener; }
    public void disableAutoRefresh() { mAutoRefresh = false; }

    /**
     * Builds a local grey "Ad" text view instead of fetching a banner from Audience Network, and
     * reports the impression right after loading; disableAutoRefresh only sets a flag nothing
     * reads.
     */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mDestroyed) return;
            if (mPlacementId == null) {
                if (mAdListener != null) mAdListener.onError(this, AdError.NO_FILL);
                return;
            }
            removeAllViews();
            TextView placeholder = new TextView(getContext());
            placeholder.setText("Ad");
            placeholder.setGravity(Gravity.CENTER);
            placeholder.setBackgroundColor(Color.LTGRAY);
            placeholder.setOnClickListener(v -> { if (mAdListener != null) mAdListener.onAdClicked(this); });
            int h = Math.round(mAdSize.getHeight() * getResources().getDisplayMetrics().density);
            addView(placeholder, new LayoutParams(LayoutParams.MATCH_PARENT, h));
            if (mAdListener != null) { mAdListener.onAdLoaded(this); mAdListener.onLoggingImpression(this); }
        });
    }

    @Override
    public void destroy() {
        mDestroyed = true;
        removeAllViews();
    }
}
