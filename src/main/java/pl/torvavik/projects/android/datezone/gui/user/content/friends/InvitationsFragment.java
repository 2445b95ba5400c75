/*
 * Shows the received-invitations page of the friends section, giving the CommonListFragment base
 * an InvitationsAdapter, its list type string and its reload rule.
 */
package pl.torvavik.projects.android.datezone.gui.user.content.friends;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import pl.torvavik.base.common.R;
import pl.torvavik.base.common.exceptions.UpdateException;
import pl.torvavik.os.client.User2;
import pl.torvavik.projects.android.datezone.adapters.InvitationsAdapter;
import pl.torvavik.projects.android.datezone.dao.IFriendElement;
import pl.torvavik.projects.android.datezone.gui.user.content.common.CommonListFragment;
import pl.torvavik.projects.android.datezone.uncleaned.listcontracts.NotifyingListAdapter;

public class InvitationsFragment extends CommonListFragment {
	
	@Override
	protected @NonNull NotifyingListAdapter<IFriendElement> getNewAdapter(View view){
		return new InvitationsAdapter(getActivity(),getFragmentSessionManager());
	}

	@Override
	protected String getListTypeName() {
		return "&mode=znajomi&i";
	}

	/**
	 * Same reload rule as the friends list, except that validity is checked with
	 * isValidInvitationsList. The first two conditions short-circuit, so the profile is consulted
	 * only when a list exists and no qualifying forced reason applies.
	 */
	@Override
	protected boolean force(boolean force, int reason,User2 user) throws UpdateException {
		return !wasListGenerated() || (force && (reason == 2 || reason == 3)) || !user.getProfile().isValidInvitationsList(getSettings());
	}

	@Override
	public String onGetTitle(Context context){
		return context.getResources().getString(R.string.invitations_fragment_title);
	}
}
