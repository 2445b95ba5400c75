// Stand-in for AdCash SDK com.adcash.mobileads.ads.AdcashBannerView: loadAd() shows a plain "Ad" placeholder once the
// SDK is initialised and a zone is set (load failure otherwise).
package com.adcash.mobileads.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.adcash.mobileads.Adcash;
import com.adcash.mobileads.listeners.AdcashListener;
import com.adcash.mobileads.models.AdcashError;

public class AdcashBannerView extends FrameLayout {
    private AdcashListener mListener;
    private String mZoneId;
    private boolean mDestroyed;

    public AdcashBannerView(Context context) { super(context); }

    public void setAdListener(AdcashListener listener) { mListener = listener; }
    public void setAdZoneId(String zoneId) { mZoneId = zoneId; }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mDestroyed) return;
            if (!Adcash.isInitialized() || mZoneId == null) {
                if (mListener != null) mListener.onAdFailedToLoad(new AdcashError(mZoneId == null ? "no zone id" : "AdCash not initialised"));
                return;
            }
            removeAllViews();
            TextView placeholder = new TextView(getContext());
            placeholder.setText("Ad");
            placeholder.setGravity(Gravity.CENTER);
            placeholder.setBackgroundColor(Color.LTGRAY);
            // A touch reports the ad opened and the app left, yet nothing is launched, whereas the
            // SDK opens the ad's target outside the app.
            placeholder.setOnClickListener(v -> { if (mListener != null) { mListener.onAdOpened(); mListener.onAdLeftApplication(); } });
            addView(placeholder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            if (mListener != null) mListener.onAdLoaded();
        });
    }

    public void destroy() {
        mDestroyed = true;
        removeAllViews();
    }
}
