package pl.torvavik.os.android.ads.rewarded;

import com.mopub.mobileads.MoPubErrorCode;

import ch.qos.logback.classic.Logger;
import pl.torvavik.base.common.logging.core.RootLogger;
import pl.torvavik.os.android.ads.base.interfaces.IReward;

/**
 * Callbacks that log each outcome; callers override the ones they act on.
 */
public abstract class OnRewardedVideoCallbacks<R extends IReward> implements IOnRewardedVideoCallbacks<R> {

    /**
     * Error code for a video that was not available to load.
     */
    public static final int ERROR_NO_FILL = 1;
    /**
     * Error code for any other failure.
     */
    public static final int ERROR_UNKNOWN = 0;

    private static Logger getRootLogger() {
        return RootLogger.get().getRootLogger();
    }

    /**
     * Keeps the given code for a failure that means no video was there (MoPub's no fill, or no
     * MoPub code at all); any other MoPub failure becomes ERROR_UNKNOWN.
     */
    public static int toError(int code, MoPubErrorCode error) {
        return error == null || error == MoPubErrorCode.NO_FILL || error == MoPubErrorCode.VIDEO_NOT_AVAILABLE
                ? code : ERROR_UNKNOWN;
    }

    @Override
    public void onRewardedVideoFailed(int errCode) {
        getRootLogger().warn("REWARDED VIDEO FAILED {}", errCode);
    }

    @Override
    public void onRewardedVideoFinished() {
        getRootLogger().debug("REWARDED VIDEO FINISHED");
    }

    @Override
    public void onRewardGranted(IReward reward) {
        getRootLogger().debug("REWARDED VIDEO REWARD GRANTED {} {}",
                reward != null ? reward.getAmount() : 0, reward != null ? reward.getLabel() : null);
    }
}
