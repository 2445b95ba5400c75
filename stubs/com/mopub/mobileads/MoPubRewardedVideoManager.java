// Stand-in for MoPub SDK com.mopub.mobileads.MoPubRewardedVideoManager: loadVideo() reports loaded, showVideo()
// reports started; the video completes (reward granted, then closed) only when completeVideo() is called.
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.mopub.common.MediationSettings;
import com.mopub.common.MoPubReward;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * LoadVideo() requests nothing and reports success for any non-null ad unit id, ignoring
 * parameters and settings, and showVideo() plays nothing and only reports started; reward and
 * close come only from completeVideo(), unlike MoPub, which fetches and plays the video itself.
 */
public class MoPubRewardedVideoManager {
    private static MoPubRewardedVideoManager sInstance;
    private static int DEFAULT_LOAD_TIMEOUT = 30000;

    public static class RequestParameters {
        public final String mKeywords;
        public RequestParameters(String keywords) { mKeywords = keywords; }
    }

    private final Activity mActivity;
    private final MediationSettings[] mMediationSettings;
    private final Set<String> mLoaded = new HashSet<>();
    private final Set<String> mPlaying = new HashSet<>();
    private MoPubRewardedVideoListener mVideoListener;

    private MoPubRewardedVideoManager(Activity activity, MediationSettings... settings) {
        mActivity = activity;
        mMediationSettings = settings;
    }

    public static synchronized void init(Activity activity, MediationSettings... mediationSettings) {
        if (sInstance == null) sInstance = new MoPubRewardedVideoManager(activity, mediationSettings);
    }

    public static void setVideoListener(MoPubRewardedVideoListener listener) {
        if (sInstance != null) sInstance.mVideoListener = listener;
    }

    public static void loadVideo(final String adUnitId, RequestParameters params, MediationSettings... settings) {
        final MoPubRewardedVideoManager m = sInstance;
        if (m == null) return;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adUnitId == null) {
                if (m.mVideoListener != null) m.mVideoListener.onRewardedVideoLoadFailure(null, MoPubErrorCode.MISSING_AD_UNIT_ID);
                return;
            }
            m.mLoaded.add(adUnitId);
            if (m.mVideoListener != null) m.mVideoListener.onRewardedVideoLoadSuccess(adUnitId);
        });
    }

    public static boolean hasVideo(String adUnitId) {
        return sInstance != null && sInstance.mLoaded.contains(adUnitId);
    }

    public static void showVideo(String adUnitId) {
        MoPubRewardedVideoManager m = sInstance;
        if (m == null) return;
        if (!m.mLoaded.remove(adUnitId)) {
            if (m.mVideoListener != null) m.mVideoListener.onRewardedVideoPlaybackError(adUnitId, MoPubErrorCode.VIDEO_NOT_AVAILABLE);
            return;
        }
        m.mPlaying.add(adUnitId);
        if (m.mVideoListener != null) m.mVideoListener.onRewardedVideoStarted(adUnitId);
    }

    /** Ends a started video as watched to the end: grants the reward, then closes it. */
    public static boolean completeVideo(String adUnitId, MoPubReward reward) {
        MoPubRewardedVideoManager m = sInstance;
        if (m == null || !m.mPlaying.remove(adUnitId)) return false;
        if (m.mVideoListener != null) {
            m.mVideoListener.onRewardedVideoCompleted(Collections.singleton(adUnitId), reward);
            m.mVideoListener.onRewardedVideoClosed(adUnitId);
        }
        return true;
    }
}
