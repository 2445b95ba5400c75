// Stand-in for RevMob SDK com.revmob.RevMob: start() opens the session ads are loaded in.
package com.revmob;

import android.app.Activity;

public class RevMob {
    private static RevMob sSession;
    private final String mAppId;

    private RevMob(String appId) { mAppId = appId; }

    public static RevMob start(Activity activity, String appId) {
        if (appId != null) sSession = new RevMob(appId);
        return sSession;
    }

    public static RevMob session() { return sSession; }
}
