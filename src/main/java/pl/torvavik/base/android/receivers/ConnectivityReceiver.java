/*
 * Listens for broadcasts with the action "vpn.connectivity" that carry a "connection_state" string
 * extra, and logs a debug message for each one.
 */
package pl.torvavik.base.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ch.qos.logback.classic.Logger;

import pl.torvavik.base.common.logging.core.RootLogger;

public class ConnectivityReceiver extends BroadcastReceiver {

    private static Logger getLogger()
    {
        return RootLogger.get().getRootLogger();
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String state = (String)intent.getSerializableExtra("connection_state");

        // The state is checked first, so intents without the extra never reach the action
        // comparison.
        if (state != null && intent.getAction().equals("vpn.connectivity")) {
            getLogger().debug("VPN??");

            if (state.equals("CONNECTING") || state.equals("CONNECTED")) {
            } else if (state.equals("IDLE")) {
                intent.getIntExtra("err", 0);
            } else if (state.equals("DISCONNECTING")) {
            }
        }

    }
}
