// Stand-in for Google Mobile Ads com.google.android.gms.ads.AdView: a banner showing a plain "Ad" placeholder
// once loaded; without a unit id or size the load fails.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
    private AdSize mAdSize;
    private String mAdUnitId;
    private AdListener mAdListener;
    private boolean mDestroyed;

    public AdView(Context context) { super(context); }

    public void setAdSize(AdSize adSize) { mAdSize = adSize; }
    public AdSize getAdSize() { return mAdSize; }
    public void setAdUnitId(String adUnitId) { mAdUnitId = adUnitId; }
    public String getAdUnitId() { return mAdUnitId; }
    public void setAdListener(AdListener listener) { mAdListener = listener; }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mDestroyed) return;
            // A missing unit id or size fails later through the listener here, while the Google
            // Mobile Ads SDK throws IllegalStateException from loadAd instead.
            if (mAdUnitId == null || mAdSize == null) {
                if (mAdListener != null) mAdListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                return;
            }
            removeAllViews();
            TextView placeholder = new TextView(getContext());
            placeholder.setText("Ad");
            placeholder.setGravity(Gravity.CENTER);
            placeholder.setBackgroundColor(Color.LTGRAY);
            placeholder.setOnClickListener(v -> {
                if (mAdListener != null) { mAdListener.onAdOpened(); mAdListener.onAdLeftApplication(); }
            });
            addView(placeholder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            if (mAdListener != null) mAdListener.onAdLoaded();
        });
    }

    public void destroy() {
        mDestroyed = true;
        removeAllViews();
    }
}
