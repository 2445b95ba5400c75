package pl.torvavik.projects.android.datezone.fragments.walls;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

import pl.torvavik.base.common.R;
import pl.torvavik.os.android.ads.factories.AdFactories;
import pl.torvavik.projects.android.datezone.fragments.INetworkAdController;
import pl.torvavik.projects.android.datezone.fragments.VirtualCurrencyFragment;

/**
 * Virtual currency tab (an "ad wall") that shows the ads of one ad type from the networks the
 * user chose on the earn tab. The chosen names come in the argument "enabled_ad_list"; the ads
 * are placed and requested by the {@link INetworkAdController}.
 */
public class VirtualCurrencyWallFragment extends VirtualCurrencyFragment {

    private static final String ENABLED_AD_LIST_KEY = "enabled_ad_list";

    private static final String AD_TYPE_KEY = "wall_ad_type";

    @INetworkAdController.AdType
    private int adType;

    private INetworkAdController networkAdController;

    private LinearLayout adsLayout;

    /**
     * Wall tab for the ad type: banner (5), interstitial (4), video (2), rewarded (3) and wall (6)
     * ads each have their own tab.
     *
     * @return the tab, or null for a type that has no wall
     */
    public static VirtualCurrencyFragment getFragmentForType(@INetworkAdController.AdType int adType) {
        switch (adType) {
            case INetworkAdController.AdType.BANNER:
            case INetworkAdController.AdType.INTERSTITIAL:
            case INetworkAdController.AdType.VIDEO:
            case INetworkAdController.AdType.REWARDED:
            case INetworkAdController.AdType.WALL:
                VirtualCurrencyWallFragment f = new VirtualCurrencyWallFragment();
                f.adType = adType;
                return f;
            default:
                return null;
        }
    }

    @Override
    public void setArguments(Bundle args) {
        // the type is kept with the arguments, so a recreated tab shows the same wall
        if (args != null) {
            if (args.containsKey(AD_TYPE_KEY)) {
                adType = args.getInt(AD_TYPE_KEY, adType);
            } else {
                args.putInt(AD_TYPE_KEY, adType);
            }
        }
        super.setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        ScrollView scrollView = new ScrollView(context);
        adsLayout = new LinearLayout(context);
        adsLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(adsLayout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return scrollView;
    }

    @Override
    public void onGuardViewCreatedSuccess(View view, Bundle savedInstanceState) {
        super.onGuardViewCreatedSuccess(view, savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            adType = args.getInt(AD_TYPE_KEY, adType);
        }
        if (networkAdController == null || networkAdController.isDestroyed()) {
            networkAdController = AdFactories.getNewAdController(adsLayout, getActivity(), adType, getEnabledNetworks());
        }
        if (networkAdController != null) {
            networkAdController.show(adsLayout);
        }
    }

    /**
     * @return the network names chosen on the earn tab, without empty entries
     */
    private String[] getEnabledNetworks() {
        Bundle args = getArguments();
        String[] names = args != null ? args.getStringArray(ENABLED_AD_LIST_KEY) : null;
        List<String> enabled = new ArrayList<>();
        if (names != null) {
            for (String name : names) {
                if (name != null) {
                    enabled.add(name);
                }
            }
        }
        return enabled.toArray(new String[enabled.size()]);
    }

    @Override
    public boolean showForceUpdateButton() {
        return false;
    }

    @Override
    public String onGetTitle(Context context) {
        int titleRes;
        switch (adType) {
            case INetworkAdController.AdType.BANNER:
                titleRes = R.string.virtual_currency_banner_wall_title;
                break;
            case INetworkAdController.AdType.INTERSTITIAL:
                titleRes = R.string.virtual_currency_interstitial_wall_title;
                break;
            case INetworkAdController.AdType.VIDEO:
                titleRes = R.string.virtual_currency_video_wall_title;
                break;
            case INetworkAdController.AdType.REWARDED:
                titleRes = R.string.virtual_currency_rewarded_wall_title;
                break;
            default:
                titleRes = R.string.virtual_currency_walls_wall_title;
                break;
        }
        return context != null ? context.getResources().getString(titleRes) : null;
    }
}
