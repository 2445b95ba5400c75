/*
 * Loads and shows a StartApp ad through the VideoAd wrapper. requestContent disables the button,
 * creates one StartAppAd on first use and loads it in a mode taken from the ad unit string;
 * receiving an ad enables the button. The class does not fix the mode, so an ad unit of "wall"
 * still loads an offer wall here. show needs a created, ready ad and disables the button first.
 */
package pl.torvavik.os.android.ads.cepheus.contoller.networks;

import android.content.Context;

import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.common.model.AdPreferences;

import pl.torvavik.os.android.ads.cepheus.contoller.VideoAd;
import pl.torvavik.os.android.ads.cepheus.tests.TestStartAppEventListener;

public class StartAppVideoAd extends VideoAd {

    //wall
    public final static String WALL = "wall";
    //video
    public final static String VIDEO = "video";
    //inter
    public final static String INTER = "inter";

    /**
     * Null until the first requestContent; later requests reuse the same instance.
     */
    public StartAppAd _startAppAd;
    public StartAppVideoAd(String adUnitName, String adUnit, Context adContext) {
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
     * "video" gives VIDEO, "wall" OFFERWALL, "inter" FULLPAGE, and any other value, including null
     * turned into "default" to keep the switch from throwing, gives AUTOMATIC.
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
        // Nothing happens before a load finishes, so calling show too early leaves the button
        // unchanged.
        if(_startAppAd!=null && _startAppAd.isReady()) {
            disableButton();
            _startAppAd.showAd();
        }
    }
}
