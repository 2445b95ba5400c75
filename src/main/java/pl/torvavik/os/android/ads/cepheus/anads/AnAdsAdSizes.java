/*
 * Fixed AdMob AdSize constants for native ads, sized 300 by 150 and 300 by 200 density-independent
 * pixels.
 */
package pl.torvavik.os.android.ads.cepheus.anads;

import com.google.android.gms.ads.AdSize;

public class AnAdsAdSizes {
    public static final AdSize ADMOB_NAT_S003_SIZE = new AdSize(300,150);
    public static final AdSize ADMOB_NAT_M003_SIZE = new AdSize(300,200);
}
