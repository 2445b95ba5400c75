/*
 * Shows the links of one profile module as a gallery grid. forModule puts only the module id into
 * the arguments; the view code also reads the profile from those same arguments, so it must be
 * packed there before the view is created. Each link becomes a GalleryItem, typed as a picture or
 * a film according to the module. Every tile gets a click listener that holds a shared
 * GalleryItemHolder with all of the page's items, so the gallery it opens can step through them.
 */
package pl.torvavik.projects.android.datezone.gui.user.content.show_profile.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

import pl.torvavik.base.common.R;
import pl.torvavik.projects.android.common.dao.ProfileElement;
import pl.torvavik.projects.android.common.dao.ProfileItem2;
import pl.torvavik.projects.android.datezone.adapters.GalleryAdapter;
import pl.torvavik.projects.android.datezone.adapters.gallery.GalleryItemHolder;
import pl.torvavik.projects.android.datezone.dao.GalleryItem;
import pl.torvavik.projects.android.datezone.dao.ProfileItem;
import pl.torvavik.projects.android.datezone.dao.sets.CreatedProfiles;
import pl.torvavik.projects.android.datezone.gui.user.content.show_profile.ShowProfileListingActivityMainView;
import pl.torvavik.projects.android.datezone.uncleaned.listeners.OnProfileItemItemClickListener;
import pl.torvavik.projects.android.datezone.uncleaned.ui.NonUpdatablePagerFragment;

/**
 * Profile screen tab with the pictures or the films of one module of the shown profile (packed
 * into the arguments); each module link is a picture (a film's poster) in full size. A tap opens
 * the gallery at that picture or film.
 */
public class ProfileMediaFragment extends NonUpdatablePagerFragment {

    private static final String MODULE_KEY = "profile_module_key";

    private GalleryItemHolder holder;

    /**
     * @param module {@link ProfileItem.ModuleIds}
     */
    public static ProfileMediaFragment forModule(int module) {
        ProfileMediaFragment fragment = new ProfileMediaFragment();
        Bundle args = new Bundle();
        args.putInt(MODULE_KEY, module);
        // The arguments hold only the module id at this point; the profile is added to the same
        // Bundle elsewhere.
        fragment.setArguments(args);
        return fragment;
    }

    private boolean isFilms() {
        // Any module id other than FILMS is treated as pictures, both for the item type and for
        // the title.
        return getArguments().getInt(MODULE_KEY) == ProfileItem.ModuleIds.FILMS;
    }

    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.list_profiles_layout, container, false);
    }

    @Override
    public void onGuardViewCreatedSuccess(View view, Bundle savedInstanceState) {
        super.onGuardViewCreatedSuccess(view, savedInstanceState);
        ProfileItem2<?> profile = CreatedProfiles.getProfileFromBundle(getArguments());
        int itemType = isFilms() ? GalleryItem.ItemType.VID : GalleryItem.ItemType.PIC;
        List<GalleryItem> items = new ArrayList<>();
        // Elements are looked up by the module id turned into a string, so module 5 gives the key
        // "5". Each element is cast to ProfileItem, so the list may hold only that type.
        for (ProfileElement element : profile.getProfileElementItemList(String.valueOf(getArguments().getInt(MODULE_KEY)))) {
            ProfileItem link = (ProfileItem) element;
            // The href is passed in both link arguments, so the tile and the opened view use the
            // same full-size link.
            items.add(new GalleryItem(itemType, link.getProfileId(), link.getProfileName(), link.getHref(),
                    link.getHref(), link.getAlbumPartId(), true));
        }
        GalleryAdapter adapter = new GalleryAdapter(view.getContext(), items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View tile = super.getView(position, convertView, parent);
                // holder is read only when a tile is built, which happens after the assignment
                // below, so every listener gets the filled holder even though the adapter is
                // created first.
                tile.setOnClickListener(new OnProfileItemItemClickListener(parent.getContext(), holder, getItem(position), position));
                return tile;
            }
        };
        // the gallery opened from here goes through the page's items as pictures or as films
        holder = new GalleryItemHolder(items, itemType);
        GridView gridView = (GridView) view.findViewById(R.id.profileGridView);
        gridView.setNumColumns(ShowProfileListingActivityMainView.getMaxColumns(getActivity(), 160));
        gridView.setAdapter(adapter);
    }

    @Override
    public String onGetTitle(Context context) {
        // Uses the same module test as isFilms, so the title matches the item type.
        return context.getResources().getString(isFilms() ? R.string.user_film_title : R.string.user_picture_title);
    }
}
