package pl.torvavik.os.android.ads.cepheus.contoller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import pl.torvavik.base.android.views.Button;
import pl.torvavik.os.android.ads.black.Banner;
import pl.torvavik.os.android.ads.factories.AdFactories;
import pl.torvavik.projects.android.datezone.fragments.INetworkAdController;
import pl.torvavik.projects.android.datezone.fragments.INetworkAdController.AdType;

/**
 * The ad wall: the earn tab lists the units of one ad type, the wall tab shows the chosen ones.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkAdControllerTest {

    @Test
    public void listsTheEnabledUnitsOfATypeAndLoadsTheChosenOne() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // as the earn tab builds it: every type, in a layout of its own
        INetworkAdController lister = AdFactories.getNewAdController(new LinearLayout(activity), activity, AdType.ALL);
        List<String> interstitials = Arrays.asList(lister.getNetworkList(AdType.INTERSTITIAL));
        assertTrue(interstitials.contains("AdMob Interstitial"));
        // StartApp is not among the enabled ad SDKs; banners are another type
        assertFalse(interstitials.contains("StartApp Interstitial"));
        assertFalse(interstitials.contains("Admob Banner Smart Banner"));

        // as the wall tab builds it: the chosen unit only
        LinearLayout wall = new LinearLayout(activity);
        INetworkAdController controller = AdFactories.getNewAdController(wall, activity, AdType.INTERSTITIAL,
                new String[]{"AdMob Interstitial"});
        controller.show(wall);
        ShadowLooper.idleMainLooper();

        assertEquals(1, wall.getChildCount());
        LinearLayout unit = (LinearLayout) wall.getChildAt(0);
        assertEquals("AdMob Interstitial", ((TextView) unit.getChildAt(0)).getText().toString());
        View show = unit.getChildAt(1);
        assertTrue(show instanceof Button);
        // the button is enabled only once the ad has loaded
        assertTrue(show.isEnabled());
    }

    @Test
    public void aChosenUnitShowsOnlyOnTheWallOfItsType() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // InMobi's one placement wrapper gives a unit of each full-screen type
        String[] chosen = {"InMobi Video", "InMobi Interstitial", "InMobi RewardedVideo", "AdMob Interstitial"};

        assertEquals(1, shownOnWall(activity, AdType.VIDEO, chosen));
        assertEquals(2, shownOnWall(activity, AdType.INTERSTITIAL, chosen));
        assertEquals(1, shownOnWall(activity, AdType.REWARDED, chosen));
        assertEquals(0, shownOnWall(activity, AdType.BANNER, chosen));
    }

    @Test
    public void aBlack6BannerBuildsFromTheResourceCode() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout wall = new LinearLayout(activity);
        AdFactories.getNewAdController(wall, activity, AdType.BANNER, new String[]{"HTML5 Games Small Banner"}).show(wall);
        ShadowLooper.idleMainLooper();

        assertTrue(((LinearLayout) wall.getChildAt(0)).getChildAt(1) instanceof Banner);
    }

    private static int shownOnWall(Activity activity, @AdType int adType, String[] chosen) {
        LinearLayout wall = new LinearLayout(activity);
        AdFactories.getNewAdController(wall, activity, adType, chosen).show(wall);
        return wall.getChildCount();
    }
}
