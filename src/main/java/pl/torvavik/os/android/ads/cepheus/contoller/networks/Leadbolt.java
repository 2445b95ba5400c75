/*
 * Shows a Leadbolt banner as a 320 by 50 WebView whose page content is the ad unit string itself.
 * requestContent loads a fixed marker URL, and the WebViewClient set up in getNewAdView intercepts
 * that URL and answers with the ad unit's UTF-8 bytes as HTML. JavaScript is enabled so script in
 * that markup can run.
 */
package pl.torvavik.os.android.ads.cepheus.contoller.networks;

import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;

import pl.torvavik.os.android.ads.selfmanaged.BannerAd;

public class Leadbolt extends BannerAd<WebView> {
    /**
     * Marker URL compared by exact string equality in shouldInterceptRequest; the answer for it
     * comes from the ad unit, not from the network.
     */
    private static final String LOAD_LOCAL_SCRIPT_URL = "load_leadbolt";


    public Leadbolt(String adUnitName, String adUnit, Context adContext) {
        super("Leadbolt", adUnitName, adUnit, adContext);
    }

    @Override
    protected void requestContent() throws Exception {
        // The response for this URL is produced by the interceptor installed in getNewAdView.
        getAdView(getAdContext()).loadUrl(LOAD_LOCAL_SCRIPT_URL);
    }

    @Override
    public WebView getNewAdView(Context context) {

        WebView webView = new WebView(context,null);
        ViewGroup.LayoutParams p = webView.getLayoutParams();
        // a freshly created view has no layout params yet
        if (p == null) {
            p = new ViewGroup.LayoutParams(320, 50);
            webView.setLayoutParams(p);
        }
        // The size is set on the params in both branches, so params already present are also
        // forced to 320 by 50; LayoutParams values are in pixels.
        p.height = 50;
        p.width = 320;
        webView.getSettings().setJavaScriptEnabled(true);

        WebViewClient wvc = new WebViewClient() {

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                if (url.equals(LOAD_LOCAL_SCRIPT_URL)) {
                    try {
                        return new WebResourceResponse("text/html", "UTF-8",
                                new ByteArrayInputStream(getAdUnit().getBytes("UTF-8")));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                // Any other URL, and the marker URL when encoding fails, falls through to the
                // default handling.
                return super.shouldInterceptRequest(view, url);
            }
        };
        webView.setWebViewClient(wvc);
        return webView;
    }

}
