// Stand-in for Smaato SDK com.smaato.soma.video.RewardedVideo: asyncLoadNewBanner() reports ready for a valid ad space
// (failed otherwise); show() reports it showing and started; it completes only when completeVideo() is called.
package com.smaato.soma.video;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.smaato.soma.AdSettings;
import com.smaato.soma.internal.requests.settings.UserSettings;

public class RewardedVideo {
    private final Context mContext;
    private AdSettings mAdSettings = new AdSettings();
    private UserSettings mUserSettings;
    private VASTAdListener mVastAdListener;
    private RewardedVideoListener mRewardedVideoListener;
    private boolean mAutoCloseDisabled, mReady, mPlaying, mDestroyed;

    public RewardedVideo(Context context) { mContext = context; }

    public void setAdSettings(AdSettings settings) { mAdSettings = settings; }
    public void setUserSettings(UserSettings settings) { mUserSettings = settings; }
    public void disableAutoClose(boolean disabled) { mAutoCloseDisabled = disabled; }
    public void setVastAdListener(VASTAdListener listener) { mVastAdListener = listener; }
    public void setRewardedVideoListener(RewardedVideoListener listener) { mRewardedVideoListener = listener; }

    public void asyncLoadNewBanner() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mDestroyed) return;
            mReady = mAdSettings.isValid();
            for (VASTAdListener l : new VASTAdListener[]{mVastAdListener, mRewardedVideoListener}) {
                if (l == null) continue;
                if (mReady) l.onReadyToShow(); else l.onFailedToLoadAd();
            }
        });
    }

    /**
     * No video plays in this stub. The listeners only hear it start, and completion is reported
     * solely through completeVideo(), whereas the Smaato SDK plays the loaded video and reports
     * completion itself.
     */
    public void show() {
        if (!mReady || mDestroyed) return;
        mReady = false;
        mPlaying = true;
        if (mVastAdListener != null) mVastAdListener.onWillShow();
        if (mRewardedVideoListener != null) { mRewardedVideoListener.onWillShow(); mRewardedVideoListener.onRewardedVideoStarted(); }
    }

    /** Ends the playing video as watched to the end, then closes it. */
    public boolean completeVideo() {
        if (!mPlaying) return false;
        mPlaying = false;
        if (mRewardedVideoListener != null) { mRewardedVideoListener.onRewardedVideoCompleted(); mRewardedVideoListener.onWillClose(); }
        if (mVastAdListener != null) mVastAdListener.onWillClose();
        return true;
    }

    public void destroy() {
        mDestroyed = true;
        mReady = mPlaying = false;
    }
}
