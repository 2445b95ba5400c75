// Stand-in for RevMob SDK com.revmob.ads.interstitial.RevMobFullscreen: each load reports received (not received
// without a session); show reports displayed; a rewarded video completes only when completeRewardedVideo() is called.
package com.revmob.ads.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.revmob.RevMob;
import com.revmob.RevMobAdsListener;

public class RevMobFullscreen {
    private final Activity mActivity;
    private final RevMobAdsListener mListener;
    private boolean mAutoShow = true, mLoaded, mVideoLoaded, mRewardedLoaded, mRewardedPlaying;

    public RevMobFullscreen(Activity activity, RevMobAdsListener listener) { mActivity = activity; mListener = listener; }

    public void setAutoShow(boolean autoShow) { mAutoShow = autoShow; }

    private void load(final int kind, final Runnable show) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (RevMob.session() == null) {
                if (mListener != null) mListener.onRevMobAdNotReceived("RevMob session not started");
                return;
            }
            if (kind == 0) mLoaded = true; else if (kind == 1) mVideoLoaded = true; else mRewardedLoaded = true;
            if (mListener != null) mListener.onRevMobAdReceived();
            if (mAutoShow) show.run();
        });
    }

    /**
     * The placement id is ignored and nothing is fetched or put on screen in this stub. Later,
     * show() only reports displayed, whereas the RevMob SDK loads a creative for the placement and
     * shows it full screen.
     */
    public void load(String placementId) { load(0, this::show); }
    public void loadVideo(String placementId) { load(1, this::showVideo); }
    public void loadRewardedVideo(String placementId) { load(2, this::showRewardedVideo); }

    public void show() {
        if (!mLoaded) return;
        mLoaded = false;
        if (mListener != null) mListener.onRevMobAdDisplayed();
    }

    public void showVideo() {
        if (!mVideoLoaded) return;
        mVideoLoaded = false;
        if (mListener != null) mListener.onRevMobAdDisplayed();
    }

    public void showRewardedVideo() {
        if (!mRewardedLoaded) return;
        mRewardedLoaded = false;
        mRewardedPlaying = true;
        if (mListener != null) mListener.onRevMobAdDisplayed();
    }

    /** Ends the playing rewarded video as watched, then dismisses it. */
    public boolean completeRewardedVideo() {
        if (!mRewardedPlaying) return false;
        mRewardedPlaying = false;
        if (mListener != null) { mListener.onRevMobRewardedVideoCompleted(); mListener.onRevMobAdDismissed(); }
        return true;
    }

    /** Closes the shown ad. */
    public void hide() {
        if (mListener != null) mListener.onRevMobAdDismissed();
    }
}
