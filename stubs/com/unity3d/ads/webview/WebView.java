// Stand-in for Unity Ads com.unity3d.ads.webview.WebView: its debugging switch.
package com.unity3d.ads.webview;

public class WebView {
    private static boolean sDebuggingEnabled;
    public static void setWebContentsDebuggingEnabled(boolean enabled) { sDebuggingEnabled = enabled; }
}
