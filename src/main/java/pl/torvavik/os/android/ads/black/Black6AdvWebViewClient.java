/*
 * WebViewClient for Black6adv banner pages. Requests under the banners URL prefix are fetched
 * directly over HttpURLConnection. Each such fetch also posts SetWebViewVisible on the banner 100
 * ms later, while all other requests get the default handling. URLs containing ck.php are treated
 * as clicks: the WebView never loads them itself. Instead they are opened with an ACTION_VIEW
 * intent, unless the build fingerprint contains "generic".
 */
package pl.torvavik.os.android.ads.black;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.support.v4.util.Preconditions;

/**
 * Web view client to serve Black6adv banners
 */
public class Black6AdvWebViewClient extends WebViewClient {

    private static final String CLICK_SCRIPT = "ck.php";
    private static final String EMULATOR_FINGERPRINT = "generic";
    private static final String BLACK6ADV_BANNERS = "https://www.black6adv.com/banners/";
    /**
     * A single zero byte, served as the body whenever a banner download fails.
     */
    private static final byte[] EMPTY_RESPONSE = {0};

    private final Banner banner;
    private final WebView webView;

    /**
     * Instantiates a new Black 6adv web view client.
     *
     * @param banner  the banner
     * @param webView the web view
     */
    Black6AdvWebViewClient(Banner banner, WebView webView) {
        // Preconditions.checkNotNull throws NullPointerException, so both references are non-null
        // for the client's lifetime.
        this.banner = Preconditions.checkNotNull(banner);
        this.webView = Preconditions.checkNotNull(webView);
    }

    @SuppressWarnings("deprecation")
    private WebResourceResponse downloadResource(String url) {
        WebResourceResponse response;
        try {
            URL urlToDownload = new URL(url);
            HttpURLConnection urlConnection = (HttpURLConnection) urlToDownload.openConnection();
            // Reading the content type makes the connection connect; type and encoding are passed
            // through as the server sent them, possibly null.
            String contentType = urlConnection.getContentType();
            String contentEncoding = urlConnection.getContentEncoding();
            InputStream stream = urlConnection.getInputStream();
            response = new WebResourceResponse(contentType, contentEncoding, stream);
        } catch (IOException e) {
            response = new WebResourceResponse("text/html", "UTF-8", new ByteArrayInputStream(EMPTY_RESPONSE));
        }

        return response;
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean override = false;
        // Returning true stops the WebView from navigating to the click URL itself.
        if (url.contains(CLICK_SCRIPT)) {
            override = true;
            // On builds whose fingerprint contains "generic" the click is swallowed, with no
            // intent started.
            if (!Build.FINGERPRINT.contains(EMULATOR_FINGERPRINT)) {
                view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        }
        return override;
    }

    @SuppressWarnings("deprecation")
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        WebResourceResponse response;

        if (url.startsWith(BLACK6ADV_BANNERS)) {
            response = downloadResource(url);
            // Posted through the banner because WebView calls shouldInterceptRequest off the UI
            // thread; the 100 ms delay comes after the blocking download above has returned.
            banner.postDelayed(new SetWebViewVisible(this.webView), 100);
        } else {
            response = super.shouldInterceptRequest(this.webView, url);
        }
        return response;
    }
}
