/*
 * Keeps one Modules lookup table per ad area in fields, each set by a public setter that then
 * calls logWasSet with a label, and read through a getter that sends the key to getSafe. A table
 * that was never set gives null rather than an error. Only unit lookups consult two tables, with
 * the on-failure table backing up the primary one. Subclasses must provide
 * buildMoPubOnFailureAdsModule.
 */
package pl.torvavik.os.android.ads.cepheus.anads;

/**
 * Delegat przechowujący hasła do reklam.
 */

public abstract class AnAdsDelegate extends AnBaseDelegate {

    private Modules _adsMoPub,_moPubOnFailure;

    Modules _tJoy;

    public AnAdsDelegate() {
    }

    public void setMoPubModule(Modules adsMopub) {
        _adsMoPub = adsMopub;
        logWasSet("MoPub");
    }

    public void setMoPubModuleOnFailure(Modules adsModule) {
        _moPubOnFailure = adsModule;
        logWasSet("MoPubFailure");
    }

    Modules _adMobCa;

    public void setAddMobCaModule(Modules adMobCa) {
        _adMobCa = adMobCa;
        logWasSet("AdMob");
    }

    public void seTapJoyModule(Modules tJoy) {
        _tJoy = tJoy;
        logWasSet("TapJoy");
    }

    Modules _testAd;

    public void setTestAdModule(Modules testAd) {
        _testAd = testAd;
        logWasSet("TestAds");
    }

    Modules _inAd;

    public void setInAdModule(Modules inAd) {
        _inAd = inAd;
        logWasSet("InAd");
    }

    private Modules _ads;

    public void setAdsModule(Modules common) {
        _ads = common;
        logWasSet("AdsNames");
    }

    /**
     * Returns null if setAdsModule has not run yet.
     */
    public String getAdsModule(String key) {
        return getSafe(_ads, key);
    }

    protected Modules getMoPubModule() {
        return _adsMoPub;
    }

    public Modules getMoPubOnFailureModule() {
        return _moPubOnFailure;
    }
    /**
     * Pobiera id jednostki z pamięci.
     */
    public String getMoPubUnit(String key) {
        // If no primary table was set, or it lacks the key, the on-failure table answers. Example:
        // primary null and key k gives the on-failure table's value for k.
        return getSafe(getMoPubModule(), getMoPubOnFailureModule(), key);
    }
    /**
     * Pobiera id jednostki z pamięci.
     */
    public String getAdMobCa(String name) {
        return getSafe(_adMobCa, name);
    }
    /**
     * Pobiera id jednostki z pamięci.
     */
    public String getTapJoyPlacements(String name) {
        return getSafe(_tJoy, name);
    }
    /**
     * Pobiera id jednostki z pamięci.
     */
    public String getTestUnits(String key) {
        return getSafe(_testAd, key);
    }


    public String getInAd(String key) {
        return getSafe(_inAd,key);
    }

    /**
     * własne
     */
    public abstract Modules buildMoPubOnFailureAdsModule();
}
