/*
 * Loads and shows a StartApp ad through the WallAd wrapper. requestContent disables the button,
 * builds one StartAppAd on first use and loads it in a mode chosen from the ad unit; the listener
 * enables the button once an ad arrives. Only an ad unit of "wall" gives an offer wall, since the
 * mode comes from the string and not from this class. show needs a created, ready ad and disables
 * the button before displaying.
 */
package pl.torvavik.os.android.ads.cepheus.contoller.networks;

import android.content.Context;

import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.common.model.AdPreferences;

import pl.torvavik.os.android.ads.cepheus.contoller.WallAd;
import pl.torvavik.os.android.ads.cepheus.tests.TestStartAppEventListener;

public class StartAppWalllAd extends WallAd {

    //wall
    public final static String WALL = "wall";
    //video
    public final static String VIDEO = "video";
    //inter
    public final static String INTER = "inter";

    /**
     * Created lazily by the first requestContent and kept for every later load.
     */
    public StartAppAd _startAppAd;
    public StartAppWalllAd(String adUnitName, String adUnit, Context adContext) {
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
     * A null ad unit becomes "default" because a switch on a null String throws; for example
     * "wall" gives OFFERWALL while "Wall" falls to AUTOMATIC, since matching is case-sensitive.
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
        // Both checks are needed: the ad may not exist yet, or may exist without a finished load.
        if(_startAppAd!=null && _startAppAd.isReady()) {
            disableButton();
            _startAppAd.showAd();
        }
    }
}
