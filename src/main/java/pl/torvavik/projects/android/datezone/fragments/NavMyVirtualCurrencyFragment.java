/*
 * Builds and caches the tab pages of the virtual currency section and supplies the section title.
 * The page order depends on whether the user's virtual currency account is set.
 */
package pl.torvavik.projects.android.datezone.fragments;

import android.content.Context;

import java.util.Vector;

import pl.torvavik.base.android.fragments.NavigationFragment;
import pl.torvavik.base.android.fragments.PagerFragment;
import pl.torvavik.base.common.R;
import pl.torvavik.os.client.Account;

public class NavMyVirtualCurrencyFragment extends NavigationFragment {

    /**
     * Filled once, on the first returnFragmentsVector call, and reused afterwards, so the page
     * order is fixed by the account state at that moment.
     */
    private Vector<PagerFragment> pagerFragments;

    protected Account getVirtualCurrencyAccount(){
        return getFragmentSessionManager().getCurrentUser().getVirtualCurrencyAccount();
    }

    @Override
    public Vector<PagerFragment> returnFragmentsVector() {
        if(pagerFragments==null){

            pagerFragments = new Vector<PagerFragment>();
            // With no account set, About and Integration lead the six pages; with one set they
            // come last, giving Earn, DisableAds, RegisteredEvents, Exchange, Integration, About.
            if (!getVirtualCurrencyAccount().isAccountSet()) {
                pagerFragments.add(new VirtualCurrencyAboutFragment());
                pagerFragments.add(new VirtualCurrencyIntegrationFragment());
            }

            pagerFragments.add(new VirtualCurrencyEarnFragment());
            pagerFragments.add(new VirtualCurrencyDisableAdsFragment());
            pagerFragments.add(new VirtualCurrencyRegisteredEventsFragment());
            pagerFragments.add(new VirtualCurrencyExchangeFragment());
            if (getVirtualCurrencyAccount().isAccountSet()) {
                pagerFragments.add(new VirtualCurrencyIntegrationFragment());
                pagerFragments.add(new VirtualCurrencyAboutFragment());
            }
        }
        return pagerFragments;
    }

    @Override
    public String onGetTitle(Context context) {
        return context!=null ? context.getResources().getString(R.string.virtual_currency_fragment_title):null;
    }

}
