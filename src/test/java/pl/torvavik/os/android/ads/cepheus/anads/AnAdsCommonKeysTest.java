package pl.torvavik.os.android.ads.cepheus.anads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.torvavik.projects.android.datezone.R;
import pl.torvavik.projects.android.datezone.ads.AdKeys;

/**
 * The ad code reads unit ids and SDK keys through the key delegate DatezoneApp sets up at start.
 */
@RunWith(RobolectricTestRunner.class)
public class AnAdsCommonKeysTest {

    @Test
    public void unitIdsAndKeysComeFromTheAppsKeyDelegate() {
        Application app = RuntimeEnvironment.getApplication();
        AnAdsDelegate delegate = AnAdsCommon.getInstance(app).getDelegateSafe();

        assertTrue(delegate instanceof AdKeys);
        // no Remote Config yet: MoPub units come from the fallback module
        assertEquals(app.getString(R.string.mopub_b1t), delegate.getMoPubUnit("mopub_b1t"));
        assertEquals(app.getString(R.string.adMobAppId), delegate.getAdsModule("admob_app_id"));
        assertEquals(app.getString(R.string.adMobInterstitialUnitId),
                delegate.getTestUnits("AdMobInterstitialUnitId"));
        assertEquals(app.getString(R.string.tapJoyPlacementOWall), delegate.getTapJoyPlacements("owall"));
    }
}
