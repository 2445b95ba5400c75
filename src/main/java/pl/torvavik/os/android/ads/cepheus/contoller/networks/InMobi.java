/*
 * Lets one InMobi interstitial stand behind three ad wrapper types. get(type) builds a VideoAd,
 * InterstitialAd or RewardedAd whose requestContent and show call back into this object, and keeps
 * it as the current ad. requestContent creates a single InMobiInterstitial on first use, with the
 * ad unit parsed as a long placement id, then loads it; its listener enables the wrapper's button
 * on a successful load and asks the wrapper for a delayed new request after a failed load or a
 * dismissal. get must run before requestContent or show, since both act on getAd().
 */
package pl.torvavik.os.android.ads.cepheus.contoller.networks;

import android.app.Activity;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;

import pl.torvavik.os.android.ads.cepheus.contoller.IntVidAd;
import pl.torvavik.os.android.ads.cepheus.contoller.InterstitialAd;
import pl.torvavik.os.android.ads.cepheus.contoller.RewardedAd;
import pl.torvavik.os.android.ads.cepheus.contoller.VideoAd;
import pl.torvavik.os.android.ads.cepheus.tests.TestInMobiInterstitialListener;

public class InMobi<T extends IntVidAd> extends IntVidAd<InMobi> {

    /**
     * The wrapper from the latest get call; a later get replaces it, and the listener callbacks
     * act on whatever it holds when they fire.
     */
    private T _ad;

    public T getAd() {
        return _ad;
    }

    /**
     * Created once, on the first requestContent, and reused for every later load and show.
     */
    public InMobiInterstitial _inMobiInterstitial;

    public InMobi(String code,Activity adContext) {
        super("InMobi", "InMobi",code, adContext);
    }


    /**
     * Matches by exact class equality, so a subclass of the three wrapper types is rejected; for
     * example get(VideoAd.class) stores and returns the wrapper from getVideoAd, while
     * get(WallAd.class) throws IllegalStateException.
     */
    public T get(Class<T> type) {
        //create the ad wrapper matching the requested type
        if(type.equals(VideoAd.class)) {
            _ad = getVideoAd();
            return getAd();
        } else if(type.equals(InterstitialAd.class)) {
            _ad = getInterstitialAd();
            return getAd();
        }  else if(type.equals(RewardedAd.class)) {
            _ad = getRewardedAd();
            return getAd();
        } else {
            throw new IllegalStateException("InMobi:get(InVid<IntVidAd>) bad class: "+type + " was pased to method!");
        }
    }

    @Override
    public void requestContent() {
        // The button stays disabled until onAdLoadSucceeded enables it again.
        getAd().disableButton();
        if(_inMobiInterstitial==null) {
            // Long.parseLong throws NumberFormatException unless the ad unit is a decimal number,
            // so "12345" works and "abc" fails before any load.
            _inMobiInterstitial = new InMobiInterstitial(getActivity(),
                    Long.parseLong(getAdUnit()), new TestInMobiInterstitialListener() {
                @Override
                public void onAdLoadFailed(InMobiInterstitial inMobiInterstitial,
                                           InMobiAdRequestStatus inMobiAdRequestStatus) {
                    super.onAdLoadFailed(inMobiInterstitial, inMobiAdRequestStatus);
                    // A failed load does not end the cycle: the wrapper is asked to schedule
                    // another request.
                    getAd().requestAdDelayed();
                }

                @Override
                public void onAdDismissed(InMobiInterstitial inMobiInterstitial) {
                    super.onAdDismissed(inMobiInterstitial);
                    // Closing the ad also schedules a new request, so a fresh ad is loaded for the
                    // next show.
                    getAd().requestAdDelayed();
                }

                @Override
                public void onAdLoadSucceeded(InMobiInterstitial inMobiInterstitial) {
                    super.onAdLoadSucceeded(inMobiInterstitial);
                    getAd().enableButton();
                }

            });
        }
        // load runs on every request, both right after creation and when the existing interstitial
        // is reused.
        _inMobiInterstitial.load();
    }

    @Override
    public void show() {
        // Does nothing until requestContent has created the interstitial; the button is disabled
        // before showing and is only enabled again by the next successful load.
        if(_inMobiInterstitial!=null) {
            getAd().disableButton();
            _inMobiInterstitial.show();
        }
    }

    public T getVideoAd() {
        // The unchecked cast to T holds only when T is VideoAd; get keeps this by picking the
        // factory from the requested class. The name gets " Video" appended, and both overrides
        // forward to the outer object.
        return (T) new VideoAd<InMobi>(getNetworkName(),getAdUnitName()+" Video",getAdUnit(),getActivity()) {
            @Override
            protected void requestContent() throws Exception {
                InMobi.this.requestContent();
            }

            @Override
            protected void show() throws Exception {
                InMobi.this.show();
            }
        };
    }

    public T getInterstitialAd() {
        // Same pattern as getVideoAd, with " Interstitial" appended to the name; the cast is only
        // sound when get asked for InterstitialAd.
        return (T) new InterstitialAd<InMobi>(getNetworkName(),getAdUnitName()+" Interstitial",getAdUnit(),getActivity()) {
            @Override
            protected void requestContent() throws Exception {
                InMobi.this.requestContent();
            }

            @Override
            protected void show() throws Exception {
                InMobi.this.show();
            }
        };
    }

    public T getRewardedAd() {
        // Same pattern, with " RewardedVideo" appended; the cast is only sound when get asked for
        // RewardedAd.
        return (T) new RewardedAd<InMobi>(getNetworkName(),getAdUnitName()+" RewardedVideo",getAdUnit(),getActivity()) {
            @Override
            protected void requestContent() throws Exception {
                InMobi.this.requestContent();
            }

            @Override
            protected void show() throws Exception {
                InMobi.this.show();
            }
        };
    }

}
