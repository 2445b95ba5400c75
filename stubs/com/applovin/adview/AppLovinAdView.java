// Stand-in for AppLovin SDK com.applovin.adview.AppLovinAdView: loadNextAd() shows a plain "Ad" placeholder and
// reports it received.
package com.applovin.adview;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;

public class AppLovinAdView extends FrameLayout {
    private final AppLovinAdSize mAdSize;
    private AppLovinAdLoadListener mLoadListener;
    private boolean mDestroyed;

    public AppLovinAdView(AppLovinAdSize adSize, Activity activity) {
        super(activity);
        mAdSize = adSize;
    }

    public void setAdLoadListener(AppLovinAdLoadListener listener) { mLoadListener = listener; }

    /**
     * Every call succeeds one main-looper turn later unless destroyed, and failedToReceiveAd is
     * never called, while the real SDK loads an ad and can fail.
     */
    public void loadNextAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mDestroyed) return;
            removeAllViews();
            TextView placeholder = new TextView(getContext());
            placeholder.setText("Ad");
            placeholder.setGravity(Gravity.CENTER);
            placeholder.setBackgroundColor(Color.LTGRAY);
            int h = Math.round(mAdSize.getHeight() * getResources().getDisplayMetrics().density);
            addView(placeholder, new LayoutParams(LayoutParams.MATCH_PARENT, h));
            if (mLoadListener != null) mLoadListener.adReceived(new AppLovinAd("REGULAR"));
        });
    }

    public void destroy() {
        mDestroyed = true;
        removeAllViews();
    }
}
