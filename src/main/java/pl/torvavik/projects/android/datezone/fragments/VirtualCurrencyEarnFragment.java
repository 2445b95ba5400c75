/*
 * Shows buttons that let the user earn virtual currency from ad walls. Each wall button, when
 * clicked, builds a fresh multi-select list of the ad networks for its ad type, with every network
 * preselected, and opens it. Closing the dialog passes the chosen networks, as a string array in
 * the fragment arguments, to the wall page for that type. The pager then either moves to that page
 * or inserts it. One ad controller, created lazily and kept in a field, supplies the network lists
 * for all buttons.
 */
package pl.torvavik.projects.android.datezone.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.preference.Preference;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.Set;

import pl.torvavik.base.android.arrays.BaseListImpl;
import pl.torvavik.base.android.views.ThinButton;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.utils.arrays.ArraysManipulation;
import pl.torvavik.os.android.ads.factories.AdFactories;
import pl.torvavik.os.android.preferences.ClickableMultiSelectPreference;
import pl.torvavik.os.settings.AppConfig;
import pl.torvavik.projects.android.datezone.fragments.walls.VirtualCurrencyWallFragment;
import pl.torvavik.projects.android.datezone.uncleaned.listcontracts.PagerTabs;
import pl.torvavik.projects.android.datezone.uncleaned.settings.PreferenceSummaries;

public class VirtualCurrencyEarnFragment extends VirtualCurrencyFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.earn_vcurrency_fragment_layout,container,false);
    }

    @Override
    public void onGuardViewCreatedSuccess( final View mView, Bundle savedInstanceState) {
        super.onGuardViewCreatedSuccess(mView, savedInstanceState);
        // get clickable banner wall ads button
        ThinButton clickToEarnBannerWallAds = mView!=null ? (ThinButton) mView.findViewById(R.id.click_to_earn_banner_wall_ads) : null;
        // Each button block is skipped when the view or the button is missing. The five wall
        // buttons differ only in their ad type (5, 4, 2, 3, 6) and their theme colour.
        if(clickToEarnBannerWallAds !=null) {
            Context ctx = clickToEarnBannerWallAds.getContext();
            clickToEarnBannerWallAds.applyTheme(getSettings().getSecColor().asCopy(ctx));
            clickToEarnBannerWallAds.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Context context = view.getContext();
                    // select
                    ClickableMultiSelectPreference lst = getCommon(context,getSettings(),5);

                    // onPublicClick receives a preferences manager from PreferenceSummaries for
                    // this activity with the value 1234, the same for every button.
                    lst.onPublicClick( PreferenceSummaries.instantiatePreferencesManager(getActivity(),1234));
                }
            });
        }
        // get clickable interstitial wall ads button
        ThinButton clickToEarnAdsInterstitialWall = mView!=null ? (ThinButton) mView.findViewById(R.id.click_to_earn_ads_interstitial_wall) : null;
        if(clickToEarnAdsInterstitialWall !=null) {
            Context ctx = clickToEarnAdsInterstitialWall.getContext();
            // The interstitial and rewarded buttons use the primary colour; the other wall buttons
            // and the test button use the secondary one.
            clickToEarnAdsInterstitialWall.applyTheme(getSettings().getPrimColor().asCopy(ctx));
            clickToEarnAdsInterstitialWall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Context context = view.getContext();
                    // select
                    ClickableMultiSelectPreference lst = getCommon(context,getSettings(),4);

                    lst.onPublicClick( PreferenceSummaries.instantiatePreferencesManager(getActivity(),1234));
                }
            });
        }
        // get clickable video wall ads button
        ThinButton clickToEarnAdsWallVideo = mView!=null ? (ThinButton) mView.findViewById(R.id.click_to_earn_ads_wall_video) : null;
        if(clickToEarnAdsWallVideo !=null) {
            Context ctx = clickToEarnAdsWallVideo.getContext();
            clickToEarnAdsWallVideo.applyTheme(getSettings().getSecColor().asCopy(ctx));
            clickToEarnAdsWallVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Context context = view.getContext();
                    // select
                    ClickableMultiSelectPreference lst = getCommon(context,getSettings(),2);

                    lst.onPublicClick( PreferenceSummaries.instantiatePreferencesManager(getActivity(),1234));
                }
            });
        }
        // get clickable rewarded wall ads button
        ThinButton clickToEarnAdsWallRewarded = mView!=null ? (ThinButton) mView.findViewById(R.id.click_to_earn_ads_wall_rewarded) : null;
        if(clickToEarnAdsWallRewarded !=null) {
            Context ctx = clickToEarnAdsWallRewarded.getContext();
            clickToEarnAdsWallRewarded.applyTheme(getSettings().getPrimColor().asCopy(ctx));
            clickToEarnAdsWallRewarded.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Context context = view.getContext();
                    // select
                    ClickableMultiSelectPreference lst = getCommon(context,getSettings(),3);

                    lst.onPublicClick(PreferenceSummaries.instantiatePreferencesManager(getActivity(),1234));
                }
            });
        }
        // get clickable walls button
        ThinButton clickToEarnAdsWallWalls = mView!=null ? (ThinButton) mView.findViewById(R.id.click_to_earn_ads_wall_walls) : null;
        if(clickToEarnAdsWallWalls !=null) {
            Context ctx = clickToEarnAdsWallWalls.getContext();
            clickToEarnAdsWallWalls.applyTheme(getSettings().getSecColor().asCopy(ctx));
            clickToEarnAdsWallWalls.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Context context = view.getContext();
                    // select
                    ClickableMultiSelectPreference lst = getCommon(context,getSettings(),6);
                    // on public click
                    lst.onPublicClick(PreferenceSummaries.instantiatePreferencesManager(getActivity(), 1234));
                }
            });
        }
        // test rewarded video
        ThinButton clickToEarnRewarded =  mView!=null ? (ThinButton) mView.findViewById(R.id.click_to_earn_rewarded) : null;
        if(clickToEarnRewarded!=null){
            Context ctx = clickToEarnRewarded.getContext();
            clickToEarnRewarded.applyTheme(getSettings().getSecColor().asCopy(ctx));
            // test rewarded video
            VirtualCurrencyIntegrationFragment.testRewardedVideo(getAsIActivity(),clickToEarnRewarded,getFragmentSessionManager(),false);
        }
    }

    /**
     * Builds the network picker for one ad type. The controller's network list serves as the
     * entries, the entry values and the initial selection, so all networks start checked.
     */
    private ClickableMultiSelectPreference getCommon(Context context, AppConfig mSettings, @INetworkAdController.AdType final int adType) {
        final INetworkAdController networkAdController = getNetworkAdController();
        String[] lst = networkAdController.getNetworkList(adType,mSettings);
        final ClickableMultiSelectPreference lv = new ClickableMultiSelectPreference(context);
        lv.setDialogTitle(R.string.virtual_currency_select_desired_networks);
        BaseListImpl<String> vect = new BaseListImpl<String>();
        vect.addAll(ArraysManipulation.asListImpl(lst));
        // Not persistent, so the selection is only reported to the dialog listener and is not
        // written to shared preferences.
        lv.setPersistent(false);
        lv.setEntries(lst);
        lv.setEntryValues(lst);
        lv.setValues(vect);
        lv.setSettings(mSettings);
        lv.setDialogListener(new ClickableMultiSelectPreference.OnDialog() {
            @Override
            public void onDialogClosed(Preference preference, Dialog dialog, Object newValues, boolean positiveResult) {
                // On close, whatever the result, the new values and this picker's ad type go to
                // showFragment.
                showFragment((ClickableMultiSelectPreference) preference,newValues,adType);
            }
        });
        return lv;
    }

    /**
     * Does nothing when the fragment has no pager tabs or when no wall fragment exists for the ad
     * type.
     */
    private void showFragment(ClickableMultiSelectPreference lv,Object newValues, @INetworkAdController.AdType int adType){
        PagerTabs pagerTabs = getIPagered();
        if(pagerTabs!=null){
            Set<?> mSet = null;
            // Only a Set result is used; any other value leaves mSet null and yields an empty
            // names array.
            if(newValues!=null && Set.class.isAssignableFrom(newValues.getClass())){
                mSet = ((Set<?>)newValues);
            }
            Object[] mArr = null;
            if(mSet!=null){
                    mArr = mSet.toArray();
            }
            // If the selection contains the add_all string, the names become all of the picker's
            // entries instead of the selected values.
            String[] names = mSet!=null &&
                    mSet.contains(lv.getContext().getResources().getString(R.string.add_all)) ?
                    getAsStrings(lv!=null ? lv.getEntries():null):
                    getAsStrings(mArr);
            Bundle b = new Bundle();
            // The names go to the wall fragment as its arguments under the key enabled_ad_list.
            b.putStringArray("enabled_ad_list",names);
            VirtualCurrencyFragment f = VirtualCurrencyWallFragment.getFragmentForType(adType);
            if(f!=null) {
                f.setArguments(b);
                // addFragment, with 1 and true, runs only when gotoFirstFragmentByTitle reports
                // false for this fragment.
                boolean isFragmentInfoPresented = pagerTabs.gotoFirstFragmentByTitle(f);
                if(!isFragmentInfoPresented) {
                    pagerTabs.addFragment(f, 1, true);
                }
            }
        }
    }

    @Override
    public String onGetTitle(Context context) {
        return context!=null ? context.getResources().getString(R.string.virtual_currency_account_earn_fragment_title):null;
    }

    /**
     * The one-argument form passes no extra value, so nothing is written to the extra slot.
     */
    private String[] getAsStrings(Object[] mArr) {
        return getAsStrings(mArr,null);
    }

    /**
     * Returns an empty array when mArr is null, empty or starts with a non-String. Otherwise the
     * result is one longer than mArr, mArr's elements are copied in order, and extra, if non-null,
     * fills the last slot. Example: {"A","B"} with "C" gives {"A","B","C"}.
     */
    private String[] getAsStrings(Object[] mArr, String extra) {
        String[] ret = new String[0];
        if(mArr!=null && isString(mArr)){
            ret=new String[mArr.length+1];
        }
        int i=0;
        if(ret.length>0) {
            for(Object o:mArr) {
                ret[i++] = (String)o;
            }
        }
        if(extra != null){
            if(i<ret.length){
                ret[i] = extra;
            }
        }
        return ret;
    }

    private boolean isString(Object[] mArr) {
        // Only the first element is checked to decide whether the array holds strings.
        Object o = mArr!=null && mArr.length>0 ? mArr[0]:null;
        return o!=null && String.class.isAssignableFrom(o.getClass());
    }

    /**
     * Cached so every button and picker shares one controller; created on first use by
     * getNetworkAdController.
     */
    private INetworkAdController networkAdController = null;

    public INetworkAdController getNetworkAdController() {
        if(networkAdController==null){
            // The controller is created around a new LinearLayout from the current activity that
            // is not added to this page's views, with 0 as the last argument.
            LinearLayout nll = new LinearLayout(getActivity());
            networkAdController = AdFactories.getNewAdController(nll,getActivity(),0);
        }
        return networkAdController;
    }

}
