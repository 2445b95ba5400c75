/*
 * Following tab, which reuses the base list machinery with its own list type name and a
 * FriendListAdapter built on that name. As in the followers tab, it reloads until a first list has
 * arrived or when the update reason is 3, and otherwise the base class shows the cached profile
 * list.
 */
package pl.torvavik.projects.android.datezone.gui.user.content.followers;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import pl.torvavik.base.common.R;
import pl.torvavik.base.common.exceptions.UpdateException;
import pl.torvavik.os.client.User2;
import pl.torvavik.projects.android.datezone.adapters.FriendListAdapter;
import pl.torvavik.projects.android.datezone.dao.FriendElement;
import pl.torvavik.projects.android.datezone.gui.user.content.common.CommonListFragment;
import pl.torvavik.projects.android.datezone.uncleaned.listcontracts.NotifyingListAdapter;

public class FollowingFragment extends CommonListFragment {

    @Override
    public String onGetTitle(Context context) {
        return context.getResources().getString(R.string.following_fragment_title);
    }

    @NonNull
    @Override
    protected NotifyingListAdapter<FriendElement> getNewAdapter(View view) {
        return new FriendListAdapter<FriendElement>(
                this.getActivity(),
                this.getListTypeName(),
                this.getFragmentSessionManager());
    }

    @Override
    protected String getListTypeName() {
        return "&mode=ulubione_profile";
    }

    @Override
    protected boolean force(boolean fragmentInit, int reason, User2 user) throws UpdateException {
        // Example: after onRecall has marked the list as generated, reason 3 still reloads, while
        // any other reason only refreshes from the profile.
        return  !wasListGenerated() || reason == 3;
    }

}
