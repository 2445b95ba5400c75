/*
 * Receives TapJoy placement callbacks and writes each as one line to the shared root logger,
 * tagged with the placement's name. Request failures log at error level and every other event at
 * debug. The class has no fields, so one instance can be registered on any number of placements.
 */
package pl.torvavik.os.android.ads.cepheus.tests;

import ch.qos.logback.classic.Logger;

import com.tapjoy.TJActionRequest;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;

import pl.torvavik.base.common.logging.core.RootLogger;

/**
 * Logs TapJoy placement events; request failures carry the error code and message.
 */
public class TestTapJoyPlacementListener implements TJPlacementListener {

    /**
     * Fetched on each call rather than held in a field, which keeps the listener stateless.
     */
    private static Logger getRootLogger() {
        return RootLogger.get().getRootLogger();
    }

    @Override
    public void onRequestSuccess(TJPlacement tjPlacement) {
        getRootLogger().debug("TAPJOY {} REQUEST SUCCESS", tjPlacement.getName());
    }

    @Override
    public void onRequestFailure(TJPlacement tjPlacement, TJError tjError) {
        // A null error still logs, with "null" in place of both code and message, e.g. "TAPJOY p
        // REQUEST FAILED null null".
        getRootLogger().error("TAPJOY {} REQUEST FAILED {} {}", tjPlacement.getName(),
                tjError != null ? tjError.code : "null", tjError != null ? tjError.message : "null");
    }

    @Override
    public void onContentReady(TJPlacement tjPlacement) {
        getRootLogger().debug("TAPJOY {} CONTENT READY", tjPlacement.getName());
    }

    @Override
    public void onContentShow(TJPlacement tjPlacement) {
        getRootLogger().debug("TAPJOY {} CONTENT SHOWN", tjPlacement.getName());
    }

    @Override
    public void onContentDismiss(TJPlacement tjPlacement) {
        getRootLogger().debug("TAPJOY {} CONTENT DISMISSED", tjPlacement.getName());
    }

    @Override
    public void onPurchaseRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String s) {
        // Only the string argument is logged; the action request object is left out.
        getRootLogger().debug("TAPJOY {} PURCHASE REQUEST {}", tjPlacement.getName(), s);
    }

    @Override
    public void onRewardRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String s, int i) {
        // For string "coins" and count 5 this logs "TAPJOY p REWARD REQUEST coins x5".
        getRootLogger().debug("TAPJOY {} REWARD REQUEST {} x{}", tjPlacement.getName(), s, i);
    }
}
