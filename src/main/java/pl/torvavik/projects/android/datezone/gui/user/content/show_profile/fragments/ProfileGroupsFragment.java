package pl.torvavik.projects.android.datezone.gui.user.content.show_profile.fragments;

import android.content.Context;

import pl.torvavik.base.common.R;
import pl.torvavik.projects.android.datezone.dao.Profile;

/**
 * Profile screen tab with the groups of the shown profile (listing type 2, filled by task 6).
 */
public class ProfileGroupsFragment extends ProfileListingFragment {

    @Override
    protected int getListingType() {
        return Profile.ListingTypes.GROUPS;
    }

    @Override
    public String onGetTitle(Context context) {
        return context.getResources().getString(R.string.profile_groups_fragment_title);
    }
}
