// Stand-in for MobFox SDK com.mobfox.sdk.webview.MobFoxWebViewLoadAdListener.
package com.mobfox.sdk.webview;

import org.json.JSONObject;

public interface MobFoxWebViewLoadAdListener {
    void onAdResponse(MobFoxWebView view, JSONObject ad);
    void onError(MobFoxWebView view, Exception e);
    void onNoAd(MobFoxWebView view);
}
