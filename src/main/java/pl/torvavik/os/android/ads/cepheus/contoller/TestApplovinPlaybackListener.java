/*
 * Implements the AppLovin video playback callbacks with empty bodies, so the start and end events,
 * including the two values reported at the end, are ignored.
 */
package pl.torvavik.os.android.ads.cepheus.contoller;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;

public class TestApplovinPlaybackListener implements AppLovinAdVideoPlaybackListener {
    @Override
    public void videoPlaybackBegan(AppLovinAd appLovinAd) {

    }

    @Override
    public void videoPlaybackEnded(AppLovinAd appLovinAd, double v, boolean b) {

    }
}
