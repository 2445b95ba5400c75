package pl.torvavik.os.android.ads.rewarded;

import pl.torvavik.os.android.ads.base.interfaces.IReward;

/**
 * Outcome of one rewarded video request.
 */
public interface IOnRewardedVideoCallbacks<R extends IReward> {

    /**
     * The video could not be loaded; errCode 1 means no video was available (no fill).
     */
    void onRewardedVideoFailed(int errCode);

    /**
     * The video was closed.
     */
    void onRewardedVideoFinished();

    /**
     * The video was watched and its reward granted.
     */
    void onRewardGranted(IReward reward);
}
