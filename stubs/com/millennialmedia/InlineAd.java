// Stand-in for Millennial Media SDK com.millennialmedia.InlineAd: request() puts a plain "Ad" placeholder into the
// parent view and reports success (failure without a placement id).
package com.millennialmedia;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class InlineAd {
    public enum AdSize { BANNER }

    public static class InlineAdMetadata {
        private AdSize mAdSize;
        public InlineAdMetadata setAdSize(AdSize adSize) { mAdSize = adSize; return this; }
        public AdSize getAdSize() { return mAdSize; }
    }

    public static class InlineErrorStatus {
        public static final int NO_NETWORK = 1, LOAD_FAILED = 2;
        private final int mErrorCode;
        public InlineErrorStatus(int errorCode) { mErrorCode = errorCode; }
        public int getErrorCode() { return mErrorCode; }
    }

    public interface InlineListener {
        void onRequestSucceeded(InlineAd inlineAd);
        void onRequestFailed(InlineAd inlineAd, InlineErrorStatus errorStatus);
        void onClicked(InlineAd inlineAd);
    }

    private final String mPlacementId;
    private final ViewGroup mParent;
    private InlineListener mListener;
    private int mRefreshInterval;

    private InlineAd(String placementId, ViewGroup parent) { mPlacementId = placementId; mParent = parent; }

    public static InlineAd createInstance(String placementId, ViewGroup parent) throws MMException {
        if (parent == null) throw new MMException("parent view must not be null");
        return new InlineAd(placementId, parent);
    }

    public void setListener(InlineListener listener) { mListener = listener; }
    /**
     * The interval is only stored and this stub never reloads the ad, while Millennial Media
     * refreshes the inline ad at the set interval.
     */
    public void setRefreshInterval(int refreshInterval) { mRefreshInterval = refreshInterval; }

    public void request(InlineAdMetadata metadata) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mPlacementId == null) {
                if (mListener != null) mListener.onRequestFailed(this, new InlineErrorStatus(InlineErrorStatus.LOAD_FAILED));
                return;
            }
            mParent.removeAllViews();
            TextView placeholder = new TextView(mParent.getContext());
            placeholder.setText("Ad");
            placeholder.setGravity(Gravity.CENTER);
            placeholder.setBackgroundColor(Color.LTGRAY);
            placeholder.setOnClickListener(v -> { if (mListener != null) mListener.onClicked(this); });
            // The metadata and its ad size are ignored here: the placeholder fills the parent's
            // width at the height of its text, instead of an ad of the requested size.
            mParent.addView(placeholder, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            if (mListener != null) mListener.onRequestSucceeded(this);
        });
    }
}
