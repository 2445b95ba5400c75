/*
 * Tab listing the user's saved favourites, built around an initially empty LinearLayout. Each time
 * the tab is shown, a ListView with a fixed id is added if it is missing, and the favourites are
 * read from the current profile. The list's adapter is created on the first show and refreshed on
 * later ones. With no favourites, a single placeholder element is shown instead.
 */
package pl.torvavik.projects.android.datezone.gui.user.content.followers;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import pl.torvavik.base.android.fragments.PagerFragment;
import pl.torvavik.base.android.utils.views.UtilsViewsBase;
import pl.torvavik.base.common.R;
import pl.torvavik.os.location.FavoritesManager;
import pl.torvavik.projects.android.datezone.adapters.FriendsListAdapter;
import pl.torvavik.projects.android.datezone.dao.IFriendElement;
import pl.torvavik.projects.android.datezone.dao.usr.Favorites;

public class SavedFavoritesFragment extends PagerFragment {


    /**
     * Shared by all instances, so onFragmentShow can find the ListView it added earlier instead of
     * adding a second one.
     */
    private static final int listViewId = UtilsViewsBase.generateViewId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new LinearLayout(container.getContext());
    }

    @Override
    public void onGuardViewCreatedSuccess(View view, Bundle savedInstanceState) {
        super.onGuardViewCreatedSuccess(view, savedInstanceState);
    }

    @Override
    public void onFragmentShow(int reason) {
        super.onFragmentShow(reason);
        View listView = null;
        View view = this.getView();
        Context context = view != null ? view.getContext() : null;
        if (view != null) {
            listView = view.findViewById(listViewId);
        }
        // The ListView is added only when the root is a ViewGroup, a context exists and no list
        // was found, so repeated shows reuse one list.
        if (view != null && context !=null && listView == null && ViewGroup.class.isAssignableFrom(view.getClass())) {
            ViewGroup linearLayout = (ViewGroup) view;
            listView = new ListView(context);
            listView.setId(listViewId);
            linearLayout.addView(listView);
        }

        FavoritesManager favorite = getFragmentSessionManager().getCurrentUser().getProfile().getFavorites();

        List<IFriendElement> friends = null;

        // Both a null and an empty favourites manager lead to a one-item list holding the
        // placeholder, so a user without favourites still sees one row.
        if (favorite == null || favorite.isEmpty()) {
            final Context context1 = context;
            // Built as an anonymous ArrayList subclass with an instance initializer; the context
            // is copied into a final local so the initializer can read it.
            friends = new ArrayList<IFriendElement>() {
                {
                    add(Favorites.fromDummy(context1));
                }
            };
        } else {
            friends = favorite.getAsFriendElementList();
        }

        // Skipped when no ListView could be found or added, for example when the fragment has no
        // view yet.
        if (listView != null && ListView.class.isAssignableFrom(listView.getClass())) {
            ListView listViewCast = (ListView) listView;
            FriendsListAdapter<IFriendElement> savedFriendsAdapter = (FriendsListAdapter<IFriendElement>) listViewCast.getAdapter();
            // The first show creates and attaches the adapter with the current items; later shows
            // give the new items to refresh on that same adapter.
            if (savedFriendsAdapter == null) {
                savedFriendsAdapter = new FriendsListAdapter<IFriendElement>(
                        context,
                        friends,
                        getFragmentSessionManager());
                listViewCast.setAdapter(savedFriendsAdapter);
                savedFriendsAdapter.notifyDataSetChanged();
            } else {
                savedFriendsAdapter.refresh(friends);
            }
        }
    }

    @Override
    public String onGetTitle(Context context) {
        return context != null ? context.getResources().getString(R.string.saved_favorites) : null;
    }

}
