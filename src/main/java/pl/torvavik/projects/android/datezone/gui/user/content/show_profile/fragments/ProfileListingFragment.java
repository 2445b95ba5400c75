/*
 * Base for profile-screen tabs that show a grid of profiles. A subclass names one listing type,
 * and the grid is filled with that type's list from the profile packed in the fragment arguments.
 * The adapter is made when the view is first created; later updates replace its data in place
 * instead of building a new adapter.
 */
package pl.torvavik.projects.android.datezone.gui.user.content.show_profile.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

import pl.torvavik.base.common.R;
import pl.torvavik.projects.android.common.dao.ProfileItem2;
import pl.torvavik.projects.android.common.dao.profile.ProfileData;
import pl.torvavik.projects.android.datezone.adapters.SearchProfileAdapter;
import pl.torvavik.projects.android.datezone.dao.sets.CreatedProfiles;
import pl.torvavik.projects.android.datezone.gui.user.content.show_profile.ShowProfileListingActivityMainView;
import pl.torvavik.projects.android.datezone.network.URLS;
import pl.torvavik.projects.android.datezone.uncleaned.ui.NonUpdatablePagerFragment;

/**
 * Profile screen tab listing the profiles of one listing type of the profile packed into the
 * arguments ({@link ProfileItem2#packProfileToFragment}); a tile opens that profile.
 */
public abstract class ProfileListingFragment extends NonUpdatablePagerFragment {

    private SearchProfileAdapter adapter;

    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.list_profiles_layout, container, false);
    }

    @Override
    public void onGuardViewCreatedSuccess(View view, Bundle savedInstanceState) {
        super.onGuardViewCreatedSuccess(view, savedInstanceState);
        GridView gridView = (GridView) view.findViewById(R.id.profileGridView);
        // The column count is worked out from the activity, with 160 passed to getMaxColumns.
        gridView.setNumColumns(ShowProfileListingActivityMainView.getMaxColumns(getActivity(), 160));
        // The adapter is kept across view recreation, so a rebuilt view gets the same adapter
        // object and its current data.
        if (adapter == null) {
            adapter = new SearchProfileAdapter(view.getContext(), getListing(), SearchProfileAdapter.ListingType.TYPE_FIRST);
            adapter.setBaseUrl(URLS.WebServer.FULL_SECURE_ADDRESS_WITH_PORT);
        }
        gridView.setAdapter(adapter);
    }

    /**
     * @return the profiles of {@link #getListingType()} of the packed profile, empty when none
     */
    @SuppressWarnings("unchecked")
    protected List<ProfileData> getListing() {
        ProfileItem2 profile = CreatedProfiles.getProfileFromBundle(getArguments());
        // A missing profile and a missing list for the type both end in an empty list, so the
        // adapter is never given null.
        List<? extends ProfileData> listing = profile != null ? profile.getListItemsForType(getListingType()) : null;
        // The cast only changes the element type the caller sees; it does not copy the list.
        return listing != null ? (List<ProfileData>) listing : new ArrayList<ProfileData>();
    }

    @Override
    public void onUpdateFragment(boolean forceRefresh, int forceSource) {
        // Before the first view has been created there is no adapter yet, so the update only
        // reaches the superclass.
        if (adapter != null) {
            adapter.setNew(getListing());
            adapter.notifyDataSetChanged();
        }
        super.onUpdateFragment(forceRefresh, forceSource);
    }

    /**
     * @return listing type of the profile ({@link pl.torvavik.projects.android.datezone.dao.Profile.ListingTypes})
     */
    protected abstract int getListingType();
}
