/*
 * Followers tab, a CommonListFragment that shows its named list through a FriendListAdapter bound
 * to the same list type name. It reloads only until the first list has arrived, or when the update
 * reason is 3; otherwise the base class shows the list the profile already holds.
 */
package pl.torvavik.projects.android.datezone.gui.user.content.followers;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import pl.torvavik.base.common.R;
import pl.torvavik.base.common.exceptions.UpdateException;
import pl.torvavik.os.client.User2;
import pl.torvavik.projects.android.datezone.adapters.FriendListAdapter;
import pl.torvavik.projects.android.datezone.gui.user.content.common.CommonListFragment;
import pl.torvavik.projects.android.datezone.uncleaned.listcontracts.NotifyingListAdapter;

public class FollowersFragment extends CommonListFragment {

    @Override
    public String onGetTitle(Context context) {
        return context.getString(R.string.followers_fragment_title);
    }

    @NonNull
    @Override
    protected NotifyingListAdapter getNewAdapter(View view) {
        return new FriendListAdapter<>(
                this.getActivity(),
                this.getListTypeName(),
                this.getFragmentSessionManager());
    }

    @Override
    protected String getListTypeName() {
        return "&mode=ulubione_kto_mnie_lubi";
    }

    @Override
    protected boolean force(boolean fragmentInit, int reason, User2 user) throws UpdateException {
        // Example: on the first update the flag is false, so the tab reloads; after onRecall sets
        // it, only reason 3 reloads.
        return  !wasListGenerated() || reason == 3;
    }

}
