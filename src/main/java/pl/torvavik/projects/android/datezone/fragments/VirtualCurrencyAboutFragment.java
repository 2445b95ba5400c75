/*
 * Shows the introductory virtual currency page and tints its intro text with a colour taken from
 * the secondary colour setting.
 */
package pl.torvavik.projects.android.datezone.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import pl.torvavik.base.common.R;

public class VirtualCurrencyAboutFragment extends VirtualCurrencyFragment{

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.about_vcurrency_fragment_layout, container,false);
    }

    @Override
    public void onGuardViewCreatedSuccess(View mView, Bundle savedInstanceState) {
        super.onGuardViewCreatedSuccess(mView, savedInstanceState);
        TextView tvIntro = (TextView) mView.findViewById(R.id.tv_intro_virtual_currency);
        // The colour comes from the drawable of the secondary colour's bounded text, so the intro
        // text matches that theme colour.
        tvIntro.setTextColor(getSettings().getSecColor().getBoundedTextExDrawable().getColorOfDrawable());
    }

    @Override
    public boolean showForceUpdateButton() {
        // A constant false for this page, whatever the account state.
        return false;
    }

    @Override
    public String onGetTitle(Context context) {
        // Returns null when no context is available, as the other pages in this section do.
        return context!=null ? context.getResources().getString(R.string.about_virtual_currency_fragment_title):null;
    }
}
