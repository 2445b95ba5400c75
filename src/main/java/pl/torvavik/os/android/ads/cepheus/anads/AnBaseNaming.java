package pl.torvavik.os.android.ads.cepheus.anads;

/**
 * Root of the delegates that name the app's outside services: the delegate chain AnBaseDelegate,
 * AnAdsDelegate, AnAdsMapper grows from here.
 */
public abstract class AnBaseNaming {
}
