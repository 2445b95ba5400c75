// Stand-in for Smaato SDK com.smaato.soma.AdListenerInterface: told the outcome of each banner load.
package com.smaato.soma;

public interface AdListenerInterface {
    void onReceiveAd(BannerView bannerView, ErrorCode errorCode);
}
