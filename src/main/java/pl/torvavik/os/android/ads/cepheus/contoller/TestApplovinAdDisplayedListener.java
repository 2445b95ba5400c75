/*
 * Implements the AppLovin display callbacks with empty bodies, so both the showing and the hiding
 * of an ad are received and ignored.
 */
package pl.torvavik.os.android.ads.cepheus.contoller;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;

public class TestApplovinAdDisplayedListener implements AppLovinAdDisplayListener {
    @Override
    public void adDisplayed(AppLovinAd appLovinAd) {

    }

    @Override
    public void adHidden(AppLovinAd appLovinAd) {

    }
}
