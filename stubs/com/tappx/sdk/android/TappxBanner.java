// Stand-in for Tappx SDK com.tappx.sdk.android.TappxBanner: loadAd() shows a plain "Ad" placeholder for a set app key;
// b() destroys it (obfuscated name as called).
package com.tappx.sdk.android;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class TappxBanner extends FrameLayout {
    public enum AdSize { SMART_BANNER, BANNER_320x50, BANNER_728x90 }

    private final String mAppKey;
    private AdSize mAdSize = AdSize.SMART_BANNER;
    private boolean mAutoRefresh, mDestroyed;

    public TappxBanner(Context context, String appKey) {
        super(context);
        mAppKey = appKey;
    }

    public void setAdSize(AdSize adSize) { mAdSize = adSize; }
    public void setEnableAutoRefresh(boolean enabled) { mAutoRefresh = enabled; }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mDestroyed || mAppKey == null) return;
            // Instead of fetching an ad, this stub fills the view with a grey text placeholder and
            // ignores the request, size and auto-refresh settings.
            removeAllViews();
            TextView placeholder = new TextView(getContext());
            placeholder.setText("Ad");
            placeholder.setGravity(Gravity.CENTER);
            placeholder.setBackgroundColor(Color.LTGRAY);
            addView(placeholder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        });
    }

    public void b() {
        mDestroyed = true;
        removeAllViews();
    }
}
