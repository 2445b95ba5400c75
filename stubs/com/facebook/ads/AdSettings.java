// Stand-in for Facebook Audience Network com.facebook.ads.AdSettings: global request settings.
package com.facebook.ads;

public class AdSettings {
    private static boolean sChildDirected;
    private static String sMediationService;

    public static void setIsChildDirected(boolean childDirected) { sChildDirected = childDirected; }
    public static void setMediationService(String service) { sMediationService = service; }
}
