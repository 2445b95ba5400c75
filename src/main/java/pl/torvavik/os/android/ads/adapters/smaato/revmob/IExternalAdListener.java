/*
 * Lifecycle callbacks shared by banner and interstitial listeners: click, close, display, load
 * failure.
 */
package pl.torvavik.os.android.ads.adapters.smaato.revmob;

interface IExternalAdListener {
	public void clicked();
	public void closed();
	public void displayed();
	public void failedToLoad();
}
