// Stand-in for Flurry SDK com.flurry.android.ads.FlurryAdBanner: fetchAd() reports fetched (fetch error without the
// agent initialised); displayAd()/fetchAndDisplayAd() put a plain "Ad" placeholder into the ad space.
package com.flurry.android.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

public class FlurryAdBanner {
    private final Context mContext;
    private final ViewGroup mAdSpace;
    private final String mAdSpaceName;
    private FlurryAdBannerListener mListener;
    private boolean mReady;

    public FlurryAdBanner(Context context, ViewGroup adSpace, String adSpaceName) {
        mContext = context; mAdSpace = adSpace; mAdSpaceName = adSpaceName;
    }

    public void setListener(FlurryAdBannerListener listener) { mListener = listener; }
    public boolean isReady() { return mReady; }

    public void fetchAd() { fetch(false); }
    public void fetchAndDisplayAd() { fetch(true); }

    private void fetch(final boolean display) {
        new Handler(Looper.getMainLooper()).post(() -> {
            // Readiness here depends only on agent initialisation and a non-null space name, and
            // no ad is requested over the network as the Flurry SDK does.
            mReady = FlurryAgent.isInitialized() && mAdSpaceName != null;
            if (!mReady) {
                if (mListener != null) mListener.onError(this, FlurryAdErrorType.FETCH, 0);
                return;
            }
            if (mListener != null) mListener.onFetched(this);
            if (display) displayAd();
        });
    }

    public void displayAd() {
        if (!mReady) return;
        mAdSpace.removeAllViews();
        TextView placeholder = new TextView(mContext);
        placeholder.setText("Ad");
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setBackgroundColor(Color.LTGRAY);
        placeholder.setOnClickListener(v -> { if (mListener != null) mListener.onClicked(this); });
        mAdSpace.addView(placeholder, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (mListener != null) mListener.onRendered(this);
    }

    public void destroy() {
        mReady = false;
        mAdSpace.removeAllViews();
    }
}
