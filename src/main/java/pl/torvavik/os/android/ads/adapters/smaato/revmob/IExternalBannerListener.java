/*
 * Adds the banner load callback, which hands over the loaded ad view.
 */
package pl.torvavik.os.android.ads.adapters.smaato.revmob;

import android.view.View;

interface IExternalBannerListener extends IExternalAdListener {

	public void loaded(View banner);
}
