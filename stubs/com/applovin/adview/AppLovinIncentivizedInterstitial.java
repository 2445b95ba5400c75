// Stand-in for AppLovin SDK com.applovin.adview.AppLovinIncentivizedInterstitial: preload() reports received (failed
// while the SDK is not enabled); show() reports displayed and playback began; the reward and end come only from
// completeVideo().
package com.applovin.adview;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.Collections;

public class AppLovinIncentivizedInterstitial {
    public static final int NO_FILL = 204;

    private final AppLovinSdk mSdk;
    private String mUserIdentifier;
    private AppLovinAd mAd, mPlaying;
    private AppLovinAdRewardListener mRewardListener;
    private AppLovinAdVideoPlaybackListener mPlaybackListener;
    private AppLovinAdDisplayListener mDisplayListener;

    private AppLovinIncentivizedInterstitial(AppLovinSdk sdk) { mSdk = sdk; }

    public static AppLovinIncentivizedInterstitial create(AppLovinSdk sdk) { return new AppLovinIncentivizedInterstitial(sdk); }

    public void setUserIdentifier(String userIdentifier) { mUserIdentifier = userIdentifier; }
    public boolean isAdReadyToDisplay() { return mAd != null; }

    public void preload(final AppLovinAdLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mSdk == null || !mSdk.isEnabled()) {
                if (listener != null) listener.failedToReceiveAd(NO_FILL);
                return;
            }
            mAd = new AppLovinAd("INCENTIVIZED");
            if (listener != null) listener.adReceived(mAd);
        });
    }

    /**
     * Puts nothing on screen, unlike the real SDK, which plays the ad full-screen; only the
     * display and playback-began callbacks fire, and the activity, placement and click listener
     * are ignored.
     */
    public void show(Activity activity, String placement, AppLovinAdRewardListener rewardListener,
                     AppLovinAdVideoPlaybackListener playbackListener, AppLovinAdDisplayListener displayListener,
                     AppLovinAdClickListener clickListener) {
        if (mAd == null) return;
        mPlaying = mAd;
        mAd = null;
        mRewardListener = rewardListener; mPlaybackListener = playbackListener; mDisplayListener = displayListener;
        if (displayListener != null) displayListener.adDisplayed(mPlaying);
        if (playbackListener != null) playbackListener.videoPlaybackBegan(mPlaying);
    }

    /** Ends the playing video as fully watched: playback end, verified reward, then hidden. */
    public boolean completeVideo() {
        AppLovinAd ad = mPlaying;
        if (ad == null) return false;
        mPlaying = null;
        if (mPlaybackListener != null) mPlaybackListener.videoPlaybackEnded(ad, 100d, true);
        if (mRewardListener != null) mRewardListener.userRewardVerified(ad, Collections.singletonMap("user_id", String.valueOf(mUserIdentifier)));
        if (mDisplayListener != null) mDisplayListener.adHidden(ad);
        return true;
    }
}
