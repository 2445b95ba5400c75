/*
 * Shows the sent-invitations page, reusing InvitationsAdapter with its own list type string and
 * title.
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

public class InvitationsSentFragment extends CommonListFragment {

	@Override
	protected @NonNull NotifyingListAdapter<IFriendElement> getNewAdapter(View view){
		return new InvitationsAdapter(getActivity(),getFragmentSessionManager());
	}

	@Override
	protected String getListTypeName() {
		return "&mode=wyslane_zaproszenia";
	}

	/**
	 * Reload when no list exists yet, when the call is forced with reason 2 or 3, or when the
	 * profile's invitations list is invalid for the settings. It uses the same validity check as
	 * InvitationsFragment, so both invitation pages react to the same profile state.
	 */
	@Override
	protected boolean force(boolean force, int reason,User2 user) throws UpdateException {
		return !wasListGenerated() || (force && (reason == 2 || reason == 3)) || !user.getProfile().isValidInvitationsList(getSettings());
	}

	@Override
	public String onGetTitle(Context context){
		return context.getResources().getString(R.string.invitations_sent_fragment_title);
	}

}
