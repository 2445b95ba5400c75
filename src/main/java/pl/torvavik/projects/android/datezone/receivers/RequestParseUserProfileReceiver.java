/*
 * Receives broadcasts and, when the intent action equals ACTION_START_PARSE_USER_PROFILE, creates
 * a ServiceController and starts the download-and-parse-user-profile service. Intents with any
 * other action are only logged. The extras are checked for a manual-trigger marker, but that check
 * only adds a debug log line and does not change whether the service starts.
 */
package pl.torvavik.projects.android.datezone.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import ch.qos.logback.classic.Logger;

import pl.torvavik.base.common.logging.core.RootLogger;
import pl.torvavik.base.common.utils.StackTraceInfo;
import pl.torvavik.projects.android.datezone.services.ServiceController;

/**
 * Klasa odbierająca żądania uruchomienia usługi pobierania i parsowania profilu użytkownika.
 */
public class RequestParseUserProfileReceiver extends BroadcastReceiver {

    private static Logger getLogger() {
        return RootLogger.get().getRootLogger();
    }

    /**
     * Extras key whose int value is compared with RECEIVED_FIRED_MANUAL_FLAG to recognise a manual
     * call.
     */
    private static final String PENDING_INTENT_RESULT_CODE_KEY = "rowId";
    public static final int RECEIVED_FIRED_MANUAL_FLAG = 8822;
    public static final String ACTION_START_PARSE_USER_PROFILE = "pl.torvavik.dat3us.RequestParseUserProfileReceiver.ACTION";
    public static final int REQUEST_CODE = 998877;

    @Override
    public void onReceive(Context context, Intent intent) {

        getLogger().debug("Recording {} RECEIVER ACTION... {} ", getClass().getName(), intent.getAction());

        final Bundle bundle = intent.getExtras();

        // The result only selects the extra debug message below; the action test that follows runs
        // either way.
        boolean trigeredMannualy = checkWasTrigeredMannually(bundle);

        if (trigeredMannualy) {
            getLogger().debug("{} was CALLED MANUALLY from CODE ", StackTraceInfo.getCurrentClassName());
        }
        getLogger().info("Checking ACTION...");
        if (ACTION_START_PARSE_USER_PROFILE.equals(intent.getAction())) {
            getLogger().info("Starting service...");
            ServiceController serviceController = new ServiceController(context);
            serviceController.startDownloadParseUserProfileService();
        }
    }

    /**
     * Sprawdza czy odbiornik został wywołany ręcznie z kodu.
     * @param bundle extra
     * @return  boolean
     */
    public boolean checkWasTrigeredMannually(Bundle bundle) {
        if(bundle==null){
            return false;
        }
        // Bundle.getInt yields 0 when the key is absent, and 0 differs from 8822, so an intent
        // without the key counts as not manual.
        return bundle.getInt(PENDING_INTENT_RESULT_CODE_KEY)==RECEIVED_FIRED_MANUAL_FLAG;
    }
}
