/*
 * Implements the MobFox web-view load listener with all three callbacks empty, so ad responses,
 * errors and no-ad events are received and discarded without logging.
 */
package pl.torvavik.os.android.ads.cepheus.tests;

import com.mobfox.sdk.webview.MobFoxWebView;
import com.mobfox.sdk.webview.MobFoxWebViewLoadAdListener;

import org.json.JSONObject;

public class TestMobFoxWebViewAdListener implements MobFoxWebViewLoadAdListener {
    @Override
    public void onAdResponse(MobFoxWebView mobFoxWebView, JSONObject jsonObject) {

    }

    @Override
    public void onError(MobFoxWebView mobFoxWebView, Exception e) {

    }

    @Override
    public void onNoAd(MobFoxWebView mobFoxWebView) {

    }
}
