// Stand-in for StartApp SDK com.startapp.android.publish.ads.banner.Banner: once attached it shows a plain "Ad"
// placeholder and reports it received (failed while the SDK is not initialised).
package com.startapp.android.publish.ads.banner;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.startapp.android.publish.common.model.AdPreferences;

public class Banner extends FrameLayout {
    private final AdPreferences mAdPreferences;
    private BannerListener mListener;

    public Banner(Context context, AdPreferences adPreferences) {
        super(context);
        mAdPreferences = adPreferences;
    }

    public void setBannerListener(BannerListener listener) { mListener = listener; }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        post(this::load);
    }

    /**
     * Nothing is fetched in this stub. An initialised SDK gets a grey "Ad" text view and
     * onReceiveAd, whereas the StartApp banner loads a real ad from the network.
     */
    private void load() {
        if (!StartAppSDK.isInitialized()) {
            if (mListener != null) mListener.onFailedToReceiveAd(this);
            return;
        }
        removeAllViews();
        TextView placeholder = new TextView(getContext());
        placeholder.setText("Ad");
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setBackgroundColor(Color.LTGRAY);
        placeholder.setOnClickListener(v -> { if (mListener != null) mListener.onClick(this); });
        addView(placeholder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (mListener != null) mListener.onReceiveAd(this);
    }

    public void showBanner() { setVisibility(View.VISIBLE); }
    public void hideBanner() { setVisibility(View.GONE); }
}
