// Stand-in for RevMob SDK com.revmob.ads.banner.RevMobBanner: load() shows a plain "Ad" placeholder and reports it
// received and displayed (not received without a session).
package com.revmob.ads.banner;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.revmob.RevMob;
import com.revmob.RevMobAdsListener;

public class RevMobBanner extends FrameLayout {
    private final RevMobAdsListener mListener;
    private String mPlacementId;
    private boolean mAutoShow = true, mAutoReload, mReleased;

    public RevMobBanner(Activity activity, RevMobAdsListener listener) {
        super(activity);
        mListener = listener;
    }

    public void setPlacementId(String placementId) { mPlacementId = placementId; }
    public void setAutoShow(boolean autoShow) { mAutoShow = autoShow; }
    public void setAutoReload(boolean autoReload) { mAutoReload = autoReload; }

    /**
     * Nothing is fetched over the network in this stub. With a started session it reports received
     * and, with auto show on, draws a grey "Ad" text view, whereas the RevMob SDK loads a real
     * banner.
     */
    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mReleased) return;
            if (RevMob.session() == null) {
                if (mListener != null) mListener.onRevMobAdNotReceived("RevMob session not started");
                return;
            }
            if (mListener != null) mListener.onRevMobAdReceived();
            if (mAutoShow) show();
        });
    }

    public void show() {
        removeAllViews();
        TextView placeholder = new TextView(getContext());
        placeholder.setText("Ad");
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setBackgroundColor(Color.LTGRAY);
        placeholder.setOnClickListener(v -> { if (mListener != null) mListener.onRevMobAdClicked(); });
        addView(placeholder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (mListener != null) mListener.onRevMobAdDisplayed();
    }

    public void release() {
        mReleased = true;
        removeAllViews();
    }
}
