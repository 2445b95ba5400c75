/*
 * Navigation container for the friends section. It builds the four friend list pages once, hands
 * them to the NavigationFragment base through returnFragmentsVector, and reuses one inflated root
 * view.
 */
package pl.torvavik.projects.android.datezone.gui.user.content.friends;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Vector;

import pl.torvavik.base.android.fragments.BaseFragment;
import pl.torvavik.base.android.fragments.NavigationFragment;
import pl.torvavik.base.common.R;

public class NavFriendsFragment extends NavigationFragment {
	private View rootView;
	private Vector<BaseFragment> fragments;

	@Override
	protected void onGuardCreateSuccess(@Nullable Bundle savedInstanceState) {
		super.onGuardCreateSuccess(savedInstanceState);
		// Pages are created only while the vector is null, so a repeated create callback on the
		// same instance keeps the existing pages. The order they are added is the order the base
		// receives them: online, all, invitations, sent invitations.
		if (fragments == null) {
			fragments = new Vector<BaseFragment>();
			fragments.add( new OnlineListFragment());
			fragments.add( new AllListFragment());
			fragments.add( new InvitationsFragment());
			fragments.add( new InvitationsSentFragment());
		}
	}

	@Override
	public @Nullable View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The root view is inflated once and returned again on later calls, so its state stays
		// with this instance when the view is recreated.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.nav_friends_fragment_layout, container, false);
		}
		return rootView;
	}

	@Override
	public void onGuardViewCreatedSuccess(View view, @Nullable Bundle savedInstanceState) {
		super.onGuardViewCreatedSuccess(view, savedInstanceState);
	}

	@Override
	public Vector returnFragmentsVector() {
		return fragments;
	}
	
	@Override
	public String onGetTitle(Context context){
		return context.getResources().getString(R.string.friends_fragment_title);
	}
	
}
