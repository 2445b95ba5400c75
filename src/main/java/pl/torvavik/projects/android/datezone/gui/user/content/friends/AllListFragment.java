/*
 * Shows the full friends list page. It inflates the shared friends layout, gives the
 * CommonListFragment base a FriendsListAdapter, and tells the base when the list must be reloaded.
 * The base calls these hooks and uses the list type string and the force decision as its inputs.
 */
package pl.torvavik.projects.android.datezone.gui.user.content.friends;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pl.torvavik.base.common.R;
import android.support.annotation.Nullable;
import pl.torvavik.base.common.exceptions.UpdateException;
import pl.torvavik.os.client.User2;
import pl.torvavik.projects.android.datezone.adapters.FriendsListAdapter;
import pl.torvavik.projects.android.datezone.dao.TypedFriendElement;
import pl.torvavik.projects.android.datezone.gui.user.content.common.CommonListFragment;
import pl.torvavik.projects.android.datezone.uncleaned.listcontracts.NotifyingListAdapter;

public class AllListFragment extends CommonListFragment {

	@Override
	public @Nullable View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(
				R.layout.common_friends_fragment_layout, container, false);
	}
	
	@Override
	protected @NonNull NotifyingListAdapter<TypedFriendElement> getNewAdapter(View view) {
		return new FriendsListAdapter<TypedFriendElement>(getActivity(),getFragmentSessionManager());
	}

	@Override
	protected String getListTypeName() {
		return "&mode=znajomi&f";
	}
	
	/**
	 * Reload is required when no list has been generated yet, when the call is forced with reason
	 * 2 or 3, or when the profile reports the friend list invalid for the current settings. For
	 * example, a forced call with reason 1 on a generated, valid list returns false.
	 */
	@Override
	protected boolean force(boolean force, int reason,User2 user) throws UpdateException {
		return !wasListGenerated() || (force && (reason == 2 || reason == 3)) || !user.getProfile().isValidFriendList(getSettings());
	}

	@Override
	public boolean showForceUpdateButton() {
		return false;
	}

	@Override
	public String onGetTitle(Context context){
		return context.getResources().getString(R.string.all_fragment_title);
	}

}
