/*
 * Loads and shows a StartApp full-screen ad as an InterstitialAd. requestContent disables the
 * button, creates one StartAppAd on first use and loads it in a mode chosen from the ad unit
 * string; the listener enables the button again when an ad arrives. show acts only once an ad
 * exists and is ready, and disables the button before displaying it.
 */
package pl.torvavik.os.android.ads.cepheus.contoller.networks;

import android.content.Context;

import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.common.model.AdPreferences;

import pl.torvavik.os.android.ads.cepheus.contoller.InterstitialAd;
import pl.torvavik.os.android.ads.cepheus.tests.TestStartAppEventListener;

public class StartAppInterstitialAd extends InterstitialAd {

    //wall
    public final static String WALL = "wall";
    //video
    public final static String VIDEO = "video";
    //inter
    public final static String INTER = "inter";

    /**
     * Stays null until the first requestContent, which show checks before doing anything.
     */
    public StartAppAd _startAppAd;
    public StartAppInterstitialAd(String adUnitName, String adUnit, Context adContext) {
        super("StartApp", adUnitName, adUnit, adContext);
    }

    @Override
    protected void requestContent() throws Exception {
        disableButton();
        if(_startAppAd==null) {
            _startAppAd = new StartAppAd(getAdContext());
        }
        _startAppAd.loadAd(getMode(getAdUnit()),new AdPreferences(), new TestStartAppEventListener() {
            @Override
            public void onReceiveAd(Ad ad) {
                super.onReceiveAd(ad);
                enableButton();
            }
        });
    }

    /**
     * Maps the ad unit to a load mode: "wall" gives OFFERWALL, "video" VIDEO, "inter" FULLPAGE,
     * anything else AUTOMATIC. Null is replaced by "default" because a switch on a null String
     * throws NullPointerException.
     */
    private StartAppAd.AdMode getMode(String code) {
        if(code==null) {
            code = "default";
        }
        StartAppAd.AdMode mode;
        switch (code) {
            case WALL:
                mode = StartAppAd.AdMode.OFFERWALL;
                break;
            case VIDEO:
                mode = StartAppAd.AdMode.VIDEO;
                break;
            case INTER:
                mode = StartAppAd.AdMode.FULLPAGE;
                break;
            default:
                mode = StartAppAd.AdMode.AUTOMATIC;
                break;
        }
        return mode;
    }

    @Override
    protected void show() throws Exception {
        // With no ready ad the call does nothing, and the button keeps whatever state it had.
        if(_startAppAd!=null && _startAppAd.isReady()) {
            disableButton();
            _startAppAd.showAd();
        }
    }
}
