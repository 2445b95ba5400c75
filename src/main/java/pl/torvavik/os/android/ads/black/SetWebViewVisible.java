package pl.torvavik.os.android.ads.black;

import android.view.View;
import android.webkit.WebView;

/**
 * Shows the banner's web view once its content has started to arrive.
 */
class SetWebViewVisible implements Runnable {

    private final WebView webView;

    SetWebViewVisible(WebView webView) {
        this.webView = webView;
    }

    @Override
    public void run() {
        webView.setVisibility(View.VISIBLE);
    }
}
