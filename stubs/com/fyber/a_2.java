// Stand-in for Fyber SDK com.fyber.a_2 (obfuscated Fyber start builder, names as called): a(appId, activity) begins it,
// a(userId) sets the user, b(securityToken) sets the token, b() starts the session.
package com.fyber;

import android.app.Activity;

public class a_2 {
    private static a_2 sStarted;

    private final String mAppId;
    private final Activity mActivity;
    private String mUserId, mSecurityToken;

    private a_2(String appId, Activity activity) { mAppId = appId; mActivity = activity; }

    public static a_2 a(String appId, Activity activity) { return new a_2(appId, activity); }
    public a_2 a(String userId) { mUserId = userId; return this; }
    public a_2 b(String securityToken) { mSecurityToken = securityToken; return this; }

    public a_2 b() {
        if (mAppId != null) sStarted = this;
        return this;
    }

    /** The started session, or null before one was started with an app id. */
    public static a_2 c() { return sStarted; }
}
