/*
 * Builds the ad-disabling settings page from the current virtual currency account. Two warnings
 * show why controls are locked, and two checkboxes write the user's choices back to the account.
 * Each checkbox shows the stored flag when created. On change it updates its label, sets the flag
 * and calls update with the session's user set, all while holding the account's write lock. The
 * ad-disabling box needs both a set account and a passing level check; the other box needs only a
 * set account.
 */
package pl.torvavik.projects.android.datezone.fragments;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import pl.torvavik.base.android.utils.text.UtilsSpan;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.constrains.constants.ByteSymbols;
import pl.torvavik.base.common.daos.tiers.VirtualCurrencyTierInfo;
import pl.torvavik.os.client.Account;

public class VirtualCurrencyDisableAdsFragment extends VirtualCurrencyFragment{

    @Override
    public String onGetTitle(Context context) {
        return context!=null ? context.getResources().getString(R.string.virtual_currency_account_disable_ads_fragment_title):null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.disable_ads_vcurrency_fragment_layout,container,false);
    }

    @Override
    public void onGuardViewCreatedSuccess(View mView, Bundle savedInstanceState) {
        super.onGuardViewCreatedSuccess(mView, savedInstanceState);
        setupView(mView);
    }

    /**
     * Reads the account once and captures it in both listeners, so later toggles write to this
     * same account object. Each view lookup is skipped when mView or the view is null.
     */
    private void setupView(View mView){
        // get current vcurrency
        final Account virtualCurrencyAccount = getVirtualCurrencyAccount();
        // is account set
        boolean isAccountSet = virtualCurrencyAccount.isAccountSet();
        // send not set warning to set credentials
        TextView disableAdsAccountNotSet = mView!=null ? (TextView) mView.findViewById(R.id.disable_ads_account_not_set) : null;
        if(disableAdsAccountNotSet !=null) {
            // The not-set warning is visible exactly when the account is not set, and gone
            // otherwise.
            disableAdsAccountNotSet.setVisibility(!isAccountSet ? View.VISIBLE:View.GONE);
        }

        boolean adDisablingEnabled = virtualCurrencyAccount.isAdDisablingEnabled();

        // is next level reached
        boolean adsEnabled = !virtualCurrencyAccount.isLevel(1,-1);
        // show level not reached warning
        TextView tvDisableAdsLeveLReached = mView!=null ? (TextView) mView.findViewById(R.id.disable_ads_level_not_reached_set) : null;
        if(tvDisableAdsLeveLReached !=null) {
            // adsEnabled is the negation of isLevel(1,-1); when it is false, the warning is filled
            // in for tier 2 and shown.
            if(!adsEnabled) {
                // set up & colors
                Resources res = tvDisableAdsLeveLReached.getResources();
                // The background colour, the text colour and the level name are all resolved from
                // resources with the same tier index, 2.
                int levelExBg = res.getColor(VirtualCurrencyTierInfo.getBgColor(2));
                int levelExTxt = res.getColor(VirtualCurrencyTierInfo.getTextColor(2));

                String levelName = res.getString(VirtualCurrencyTierInfo.getLevelName(2));

                String fulltext = res.getString( R.string.virtual_currency_account_level_not_reached_text);
                // replaceAll treats ByteSymbols.DOLLAR_STRING as a regular expression and puts the
                // level name in place of every match in the template.
                fulltext = fulltext.replaceAll(ByteSymbols.DOLLAR_STRING, levelName);

                // The finished text and the level name are handed to UtilsSpan.setSpan along with
                // the tier's text and background colours.
                UtilsSpan.setSpan(tvDisableAdsLeveLReached, fulltext, levelName, levelExTxt, levelExBg);

                tvDisableAdsLeveLReached.setVisibility(View.VISIBLE);
            } else {
                tvDisableAdsLeveLReached.setVisibility(View.GONE);
            }
        }


        // get cb checkbox, enabled if account is set and level is reached
        CheckBox disableAds = mView!=null ? (CheckBox) mView.findViewById(R.id.cb_disable_ads) : null;
        if(disableAds !=null) {
            disableAds.setEnabled(isAccountSet && adsEnabled);
            // The checked state and label are set before the listener is attached, so restoring
            // the stored value does not trigger an account update.
            disableAds.setChecked(adDisablingEnabled);
            disableAds.setText(adDisablingEnabled ? R.string.disable_ads_cb_checked:R.string.disable_ads_cb_unchecked);
            disableAds.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // The label change, the flag and the update happen under the account's write
                    // lock; the finally block releases it even if update throws.
                    virtualCurrencyAccount.getLock().lockForWrite();
                    try {
                        // if is checked
                        compoundButton.setText(isChecked ? R.string.disable_ads_cb_checked:R.string.disable_ads_cb_unchecked);
                        // enable ad disabling
                        virtualCurrencyAccount.setAdDisabling(isChecked);
                        // update account
                        virtualCurrencyAccount.update(getFragmentSessionManager().getUserSet());
                    } finally {
                        virtualCurrencyAccount.getLock().releaseWriteLock();
                    }

                }
            });
        }
        // if enforce with a users valid packet ads
        boolean forceWithValidAdPacket = virtualCurrencyAccount.isForceAdWithPacketValid();
        // get ad force view
        CheckBox disableAdsInPro = mView!=null ? (CheckBox) mView.findViewById(R.id.cb_disable_ads_in_pro) : null;
        if(disableAdsInPro !=null) {
            // Unlike the first box, this one is enabled without regard to the level check.
            disableAdsInPro.setEnabled(isAccountSet);
            disableAdsInPro.setChecked(forceWithValidAdPacket);
            disableAdsInPro.setText(forceWithValidAdPacket ? R.string.disable_ads_in_pro_cb_checked:R.string.disable_ads_in_pro_cb_unchecked);
            disableAdsInPro.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // Same order as the first listener: lock, change the label and flag, update,
                    // then release in finally.
                    virtualCurrencyAccount.getLock().lockForWrite();
                    try {
                        // if is checked
                        compoundButton.setText(isChecked ? R.string.disable_ads_in_pro_cb_checked:R.string.disable_ads_in_pro_cb_unchecked);
                        // enable ad forcing with a valid advert packet
                        virtualCurrencyAccount.setAdForceWithValidAdvertPacket(isChecked);
                        // update account
                        virtualCurrencyAccount.update( getFragmentSessionManager().getUserSet());
                    } finally {
                        virtualCurrencyAccount.getLock().releaseWriteLock();
                    }
                }
            });
        }
    }

}
