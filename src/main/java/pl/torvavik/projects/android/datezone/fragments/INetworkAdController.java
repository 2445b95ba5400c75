package pl.torvavik.projects.android.datezone.fragments;

import android.location.Location;
import android.support.annotation.IntDef;
import android.widget.LinearLayout;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import pl.torvavik.os.settings.AppConfig;

/**
 * The ad wall's controller: lists the ad networks of one ad type and shows their ads in a layout.
 */
public interface INetworkAdController {

    /**
     * Ad types: ALL is every type, INT_VID_REWARDED interstitials, videos and rewarded videos
     * together; the others one type each.
     */
    @IntDef({AdType.ALL, AdType.INT_VID_REWARDED, AdType.VIDEO, AdType.REWARDED, AdType.INTERSTITIAL,
            AdType.BANNER, AdType.WALL})
    @Retention(RetentionPolicy.SOURCE)
    @interface AdType {
        int ALL = 0;
        int INT_VID_REWARDED = 1;
        int VIDEO = 2;
        int REWARDED = 3;
        int INTERSTITIAL = 4;
        int BANNER = 5;
        int WALL = 6;
    }

    boolean isDestroyed();

    /**
     * Names of the ad units of the type whose network is enabled in the settings' ads interface.
     */
    String[] getNetworkList(@AdType int adType, AppConfig settings);

    String[] getNetworkList(@AdType int adType);

    void setLocation(Location location);

    /**
     * Adds the enabled units to the current layout and requests their ads.
     */
    void show();

    void show(LinearLayout ll);
}
