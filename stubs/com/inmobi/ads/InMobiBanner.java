// Stand-in for InMobi SDK com.inmobi.ads.InMobiBanner: load() shows a plain "Ad" placeholder and reports success
// (failure without the SDK initialised).
package com.inmobi.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.inmobi.sdk.InMobiSdk;

import java.util.Collections;
import java.util.Map;

public class InMobiBanner extends RelativeLayout {
    public interface BannerAdListener {
        void onAdLoadSucceeded(InMobiBanner banner);
        void onAdLoadFailed(InMobiBanner banner, InMobiAdRequestStatus status);
        void onAdDisplayed(InMobiBanner banner);
        void onAdDismissed(InMobiBanner banner);
        void onAdInteraction(InMobiBanner banner, Map<Object, Object> params);
        void onUserLeftApplication(InMobiBanner banner);
        void onAdRewardActionCompleted(InMobiBanner banner, Map<Object, Object> rewards);
    }

    private final long mPlacementId;
    private BannerAdListener mListener;
    private boolean mAutoRefresh = true;

    public InMobiBanner(Context context, long placementId) {
        super(context);
        mPlacementId = placementId;
    }

    public void setListener(BannerAdListener listener) { mListener = listener; }
    /**
     * The flag is only stored: this stub fills the banner once per load() call and never refreshes
     * it, unlike InMobi, which reloads the banner on its own while auto refresh is on.
     */
    public void setEnableAutoRefresh(boolean enabled) { mAutoRefresh = enabled; }

    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!InMobiSdk.isInitialized()) {
                if (mListener != null) mListener.onAdLoadFailed(this, new InMobiAdRequestStatus(InMobiAdRequestStatus.StatusCode.REQUEST_INVALID, "SDK not initialised"));
                return;
            }
            removeAllViews();
            TextView placeholder = new TextView(getContext());
            placeholder.setText("Ad");
            placeholder.setGravity(Gravity.CENTER);
            placeholder.setBackgroundColor(Color.LTGRAY);
            placeholder.setOnClickListener(v -> { if (mListener != null) mListener.onAdInteraction(this, Collections.emptyMap()); });
            addView(placeholder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            if (mListener != null) mListener.onAdLoadSucceeded(this);
        });
    }
}
