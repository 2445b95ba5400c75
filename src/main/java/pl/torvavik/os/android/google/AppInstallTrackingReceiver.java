/*
 * Listens for package install broadcasts and hands the tracked ones to an
 * AppInstallTrackingServiceBinder for reporting. The owning service creates the receiver, gives it
 * a filter built by createTrackingFilter and sets the binder. onReceive then reads the action,
 * extras and data URI of each intent and forwards them through handleInstall. If no binder has
 * been set when a tracked broadcast arrives, the event is logged as an error and dropped. The
 * filter subscribes to more actions than onReceive forwards, and the switch decides which ones are
 * reported.
 */
package pl.torvavik.os.android.google;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;

import pl.torvavik.base.android.receivers.SelfRegisteringReceiver;
import pl.torvavik.base.common.utils.StackTraceInfo;

public class AppInstallTrackingReceiver extends SelfRegisteringReceiver {

    private static final String SCHEME_PACKAGE = "package";
    private static final String PLAY_VENDING_REFERRER = "com.android.vending.INSTALL_REFERRER";
    private static final String ACTION_UNKNOWN = "action_unknown";
    /**
     * Filter reused across registrations; it stays null until the service stores one, which is
     * what hasFilter tests.
     */
    private IntentFilter _receiverFilter;
    /**
     * Set and cleared by the service and read on each tracked broadcast, so a null value means
     * events are dropped.
     */
    private AppInstallTrackingServiceBinder _appInstallTrackingService;

    public AppInstallTrackingReceiver() {
        super();
    }

    public TrackInstallsIntentFilter createTrackingFilter() {
        return new TrackInstallsIntentFilter();
    }

    public boolean hasFilter() {
        return getReceiverFilter() != null;
    }

    public void setReceiverFilter(IntentFilter receiverFilter) {
        _receiverFilter = receiverFilter;
    }

    public IntentFilter getReceiverFilter() {
        return _receiverFilter;
    }

    /**
     * Accepts null, which the service passes during cleanup to detach the binder.
     */
    protected void setAppInstallTrackingServiceBinder(AppInstallTrackingServiceBinder service  ) {
        _appInstallTrackingService = service;
        if (isStrictDebugEnabled())
        getLogger().debug("setting binder in AppInstallTrackingReceiver from {} ",StackTraceInfo.getInvokingMethodName());
    }

    private AppInstallTrackingServiceBinder getAppInstallTrackingService() {
        return _appInstallTrackingService;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (isStrictDebugEnabled())
        getLogger().debug("Tracking install in AppInstallTrackingReceiver... ");
        if(intent != null) {
            // A null action is replaced because a switch on a null String throws
            // NullPointerException; the placeholder falls to the default branch.
            String action = intent.getAction() != null ? intent.getAction() : ACTION_UNKNOWN;
            Bundle extras = intent.getExtras();
            Uri url = intent.getData();
            if (isStrictDebugEnabled())
            getLogger().debug("...AppInstallTrackingReceiver checking action... ");
            switch (action) {
                // Package changes match the filter but are not reported.
                case Intent.ACTION_PACKAGE_CHANGED:
                    break;
                case PLAY_VENDING_REFERRER:
                case Intent.ACTION_PACKAGE_FIRST_LAUNCH:
                case Intent.ACTION_PACKAGE_ADDED:
                case Intent.ACTION_PACKAGE_REPLACED:
                case Intent.ACTION_INSTALL_PACKAGE:
                    // The binder is read at delivery time, so a binder set after registration
                    // still applies.
                    AppInstallTrackingServiceBinder binder = getAppInstallTrackingService();
                    if (isStrictDebugEnabled())
                    getLogger().debug("...AppInstallTrackingReceiver getting Service Binder... ");
                    if (binder != null) {
                        if (isStrictDebugEnabled())
                        getLogger().debug("...AppInstallTrackingReceiver forwarding data to Service Binder... ");
                        // handleInstall posts the reporting work to the binder's worker rather
                        // than running it here.
                        binder.handleInstall(action, extras, url);
                        if (isStrictDebugEnabled())
                        getLogger().debug("...AppInstallTrackingReceiver done!");
                    }
                    else {
                        getLogger().error("...AppInstallTrackingReceiver Binder null - abandon tracking!!!");
                    }
                    break;
                // These actions are in the filter yet ignored, the same as any action not listed
                // above.
                case Intent.ACTION_PACKAGE_INSTALL:
                case Intent.ACTION_PACKAGE_RESTARTED:
                default:
                    // do nothing
                    break;
            }
        }
    }
    /**
     * Inner, non-static class, so an instance needs an enclosing receiver; createTrackingFilter
     * supplies one.
     */
    public class TrackInstallsIntentFilter extends IntentFilter {
        public TrackInstallsIntentFilter() {
            super();
            addAction(Intent.ACTION_PACKAGE_ADDED);
            addAction(Intent.ACTION_PACKAGE_CHANGED);
            addAction(Intent.ACTION_PACKAGE_INSTALL);
            addAction(Intent.ACTION_PACKAGE_REPLACED);
            addAction(Intent.ACTION_PACKAGE_RESTARTED);
            addAction(Intent.ACTION_PACKAGE_FIRST_LAUNCH);
            addAction(PLAY_VENDING_REFERRER);
            // With a data scheme added, Android matches only intents whose data URI uses the
            // package scheme, such as package:com.example.app.
            addDataScheme(SCHEME_PACKAGE);
        }
    }
}
