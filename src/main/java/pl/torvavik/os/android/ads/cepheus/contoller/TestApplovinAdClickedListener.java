/*
 * Implements the AppLovin ad click callback with an empty body, so clicks are received and
 * ignored.
 */
package pl.torvavik.os.android.ads.cepheus.contoller;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;

public class TestApplovinAdClickedListener implements AppLovinAdClickListener {
    @Override
    public void adClicked(AppLovinAd applovinAd) {

    }
}
