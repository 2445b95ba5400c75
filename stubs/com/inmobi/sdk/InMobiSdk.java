// Stand-in for InMobi SDK com.inmobi.sdk.InMobiSdk: keeps the account id and the user targeting.
package com.inmobi.sdk;

import android.content.Context;
import android.location.Location;

public class InMobiSdk {
    public enum LogLevel { NONE, ERROR, DEBUG }
    public enum Gender { FEMALE, MALE }

    private static String sAccountId;
    private static LogLevel sLogLevel = LogLevel.NONE;
    private static Gender sGender;
    private static int sAge;
    private static Location sLocation;

    public static void init(Context context, String accountId) { sAccountId = accountId; }
    public static boolean isInitialized() { return sAccountId != null; }
    /**
     * The level is only stored and this stub writes no logs, unlike InMobi, which logs at the
     * chosen level.
     */
    public static void setLogLevel(LogLevel level) { sLogLevel = level; }
    public static void setGender(Gender gender) { sGender = gender; }
    public static void setAge(int age) { sAge = age; }
    public static void setLocation(Location location) { sLocation = location; }
}
