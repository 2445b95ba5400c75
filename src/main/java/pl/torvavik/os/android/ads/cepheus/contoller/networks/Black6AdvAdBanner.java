/*
 * Builds a banner view for the "Black6Adv" network from attributes in an XML resource and reports
 * taps on it to a virtual currency account. getNewAdView reads the configured XML (or a default
 * one), turns its element into an AttributeSet, creates the Banner with it, sets the ad unit as
 * the banner code and attaches a touch listener. requestContent does no work here.
 */
package pl.torvavik.os.android.ads.cepheus.contoller.networks;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.XmlRes;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.MotionEvent;

import org.xmlpull.v1.XmlPullParser;

import pl.torvavik.os.android.ads.R;
import pl.torvavik.os.android.ads.black.Banner;
import pl.torvavik.os.android.ads.selfmanaged.BannerAd;
import pl.torvavik.projects.android.datezone.dao.usr.VirtualCurrencyAccount;

public class Black6AdvAdBanner extends BannerAd<Banner> {
    private final VirtualCurrencyAccount _virtualCurrencyAccount;
    /**
     * XML resource id holding the banner's attributes; 0 means getNewAdView falls back to
     * R.xml.blackdev6_banner.
     */
    private final int _confRes;
    protected VirtualCurrencyAccount getVirtualCurrencyAccount() {
        return _virtualCurrencyAccount;
    }

    public Black6AdvAdBanner(String adUnitName, String adUnit, Activity adContext, VirtualCurrencyAccount virtualCurrencyAccount) {
        // Passes 0 as the resource id, so the default XML resource is used.
        this(adUnitName, adUnit,adContext,0,virtualCurrencyAccount);
    }

    public Black6AdvAdBanner(String adUnitName, String adUnit, Activity adContext, @XmlRes int confRes, VirtualCurrencyAccount virtualCurrencyAccount) {
        super("Black6Adv", adUnitName, adUnit, adContext);
        _virtualCurrencyAccount = virtualCurrencyAccount;
        _confRes = confRes;
    }


    @Override
    public Banner getNewAdView(Context context) {
        try {
                XmlPullParser parser = context.getResources()
                        .getXml(_confRes!=0?_confRes:R.xml.blackdev6_banner);
                // Moves the parser off the document start and onto a start tag, so
                // Xml.asAttributeSet reads that element's attributes.
                parser.next();
                parser.nextTag();
                AttributeSet attr = Xml.asAttributeSet(parser);

                Banner banner =  new Banner(context,attr);

                banner.setCode(getAdUnit());

                banner.setOnEventListener(new Banner.IOnEventListener() {
                    @Override
                    public void onEvent(MotionEvent motionEvent) {
                        // A null event is treated as ACTION_UP, which falls to default and records
                        // nothing; only ACTION_DOWN counts as a click.
                        switch (motionEvent != null ? motionEvent.getAction() : MotionEvent.ACTION_UP) {
                            case MotionEvent.ACTION_DOWN:
                                // Read at event time; with a null account the tap is not recorded.
                                VirtualCurrencyAccount vca = getVirtualCurrencyAccount();
                                if(vca!=null) {
                                    vca.addGatheringAction("adClicked");
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });
            return banner;
        } catch (Exception ex) {
            // Any failure in parsing or building the banner ends here and the method returns null,
            // so callers get no view.
            ex.printStackTrace();
        }
        return null;
    }

    @Override
    protected void requestContent() throws Exception {
        //nothing required
    }
}
