/*
 * Base for pager fragments that work with the current user's virtual currency account, which is
 * read through the fragment session manager on every call.
 */
package pl.torvavik.projects.android.datezone.fragments;

import pl.torvavik.base.android.fragments.PagerFragment;
import pl.torvavik.os.client.Account;

public abstract class VirtualCurrencyFragment extends PagerFragment {

	protected Account getVirtualCurrencyAccount(){
		return getFragmentSessionManager().getCurrentUser().getVirtualCurrencyAccount();
	}

	protected boolean hasVirtualCurrencyAccountSet(){
		return getVirtualCurrencyAccount() != null;
	}

	/**
	 * True only when the account exists and reports itself as set.
	 */
	protected boolean isVirtualCurrencyAccountSet(){
		return hasVirtualCurrencyAccountSet() && getVirtualCurrencyAccount().isAccountSet();
	}
}
