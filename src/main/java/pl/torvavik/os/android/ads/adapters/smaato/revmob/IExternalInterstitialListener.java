/*
 * Adds an argument-free load callback; the interstitial is shown later through showInterstitial.
 */
package pl.torvavik.os.android.ads.adapters.smaato.revmob;

interface IExternalInterstitialListener extends IExternalAdListener {
	public void loaded();
}
