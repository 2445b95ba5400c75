package pl.torvavik.projects.android.datezone.gui.user.content.show_profile.fragments;

import android.content.Context;

import pl.torvavik.base.common.R;
import pl.torvavik.projects.android.datezone.dao.Profile;

/**
 * Profile screen tab with the friends of the shown profile (listing type 1, filled by task 7).
 */
public class ProfileFriendsFragment extends ProfileListingFragment {

    @Override
    protected int getListingType() {
        return Profile.ListingTypes.FRIENDS;
    }

    @Override
    public String onGetTitle(Context context) {
        return context.getResources().getString(R.string.friends_fragment_title);
    }
}
