/*
 * Stateless bridge from HeyZap's status listener to logging: each ad-lifecycle callback writes one
 * line naming its event and the ad's tag. The two audio callbacks receive no tag, so they log a
 * fixed line.
 */
package pl.torvavik.os.android.ads.heyzap;

import com.heyzap.sdk.ads.HeyzapAds;

import ch.qos.logback.classic.Logger;
import pl.torvavik.base.common.logging.core.RootLogger;

/**
 * Logs HeyZap ad status; fetch and show failures go to error, the rest to debug.
 */
public class HeyZapStatusListener implements HeyzapAds.OnStatusListener {

    /**
     * Looked up per call, so the listener holds no fields.
     */
    private static Logger getRootLogger() {
        return RootLogger.get().getRootLogger();
    }

    @Override
    public void onShow(String tag) {
        getRootLogger().debug("HEYZAP {} AD SHOWN", tag);
    }

    @Override
    public void onClick(String tag) {
        getRootLogger().debug("HEYZAP {} AD CLICKED", tag);
    }

    @Override
    public void onHide(String tag) {
        getRootLogger().debug("HEYZAP {} AD HIDDEN", tag);
    }

    @Override
    public void onFailedToShow(String tag) {
        // Error level, so failures stand apart from the routine debug lines.
        getRootLogger().error("HEYZAP {} AD FAILED TO SHOW", tag);
    }

    @Override
    public void onAvailable(String tag) {
        getRootLogger().debug("HEYZAP {} AD AVAILABLE", tag);
    }

    @Override
    public void onFailedToFetch(String tag) {
        getRootLogger().error("HEYZAP {} AD FAILED TO FETCH", tag);
    }

    @Override
    public void onAudioStarted() {
        // Audio callbacks carry no tag, so this line cannot say which ad played.
        getRootLogger().debug("HEYZAP AD AUDIO STARTED");
    }

    @Override
    public void onAudioFinished() {
        getRootLogger().debug("HEYZAP AD AUDIO FINISHED");
    }
}
