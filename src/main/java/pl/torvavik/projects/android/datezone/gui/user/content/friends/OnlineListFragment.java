/*
 * Shows the online-friends page with the shared friends layout and a FriendsListAdapter, plugging
 * its list type string and reload rule into CommonListFragment.
 */
package pl.torvavik.projects.android.datezone.gui.user.content.friends;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pl.torvavik.base.common.R;
import android.support.annotation.Nullable;
import pl.torvavik.base.common.exceptions.UpdateException;
import pl.torvavik.base.common.constrains.constants.ByteSymbols;
import pl.torvavik.os.client.User2;
import pl.torvavik.projects.android.datezone.adapters.FriendsListAdapter;
import pl.torvavik.projects.android.datezone.dao.TypedFriendElement;
import pl.torvavik.projects.android.datezone.gui.user.content.common.CommonListFragment;
import pl.torvavik.projects.android.datezone.uncleaned.listcontracts.NotifyingListAdapter;

public class OnlineListFragment extends CommonListFragment{
	
    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.common_friends_fragment_layout, container, false);
    }
    
	@Override
	protected NotifyingListAdapter<TypedFriendElement> getNewAdapter(View view){
		return new FriendsListAdapter<TypedFriendElement>(getActivity(),getFragmentSessionManager());
	}
	
	@Override
	protected String getListTypeName() {
		return "&mode=znajomi&o";
	}

	/**
	 * Unlike the other friend pages, this one makes no profile validity check. Reload happens only
	 * when no list has been generated yet, or when the call is forced with reason 2 or 3.
	 */
	@Override
	protected boolean force(boolean force, int reason,User2 user) throws UpdateException {
		return !wasListGenerated() || (force && (reason == 2 || reason == 3));		
	}
	
	/**
	 * A null context yields the ByteSymbols.EMPTY constant instead of a resource lookup, so a null
	 * argument does not throw a NullPointerException.
	 */
	@Override
	public String onGetTitle(Context context){
		return context !=null ? context.getResources().getString(R.string.online_text) : ByteSymbols.EMPTY;
	}
}
