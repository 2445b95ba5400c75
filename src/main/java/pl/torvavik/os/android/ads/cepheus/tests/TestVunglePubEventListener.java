/*
 * Forwards Vungle publisher events to the shared root logger with no state kept. Start, end and
 * video-view callbacks log at trace, unavailability logs at warn with its reason, and playability
 * changes log at debug with the new flag.
 */
package pl.torvavik.os.android.ads.cepheus.tests;

import ch.qos.logback.classic.Logger;

import com.vungle.publisher.EventListener;

import pl.torvavik.base.common.logging.core.RootLogger;

public class TestVunglePubEventListener implements EventListener
{
    private static Logger getRootLogger()
    {
        return RootLogger.get().getRootLogger();
    }

    /**
     * The click and view-success flags are dropped; only a fixed message is written.
     */
    @Override
    public void onAdEnd(boolean wasCallToActionClicked, boolean wasSuccessfulView) {
        getRootLogger().trace("VUNGLE AD END");
    }

    @Override
    public void onAdStart() {
        getRootLogger().trace("VUNGLE AD START");
    }

    @Override
    public void onAdUnavailable(String reason) {
        getRootLogger().warn("VUNGLE AD UNAVAILABLE {} ",reason);
    }

    @Override
    public void onAdPlayableChanged(boolean isAdPlayable) {
        getRootLogger().debug("VUNGLE AD PLAYABLE CHANGED TO {} ",isAdPlayable);
    }

    /**
     * The completion flag and timing values are not logged.
     */
    @Override
    public void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis) {
        getRootLogger().trace("VUNGLE AD  ON VIDEO VIEW");
    }
}
