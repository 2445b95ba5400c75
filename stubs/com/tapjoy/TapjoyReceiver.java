// Stand-in for Tapjoy SDK com.tapjoy.TapjoyReceiver: receiver of Tapjoy push messages (nothing to deliver here).
package com.tapjoy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class TapjoyReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
