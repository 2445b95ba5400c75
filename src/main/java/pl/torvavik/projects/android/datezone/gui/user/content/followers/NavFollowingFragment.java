/*
 * Navigation container holding three child tabs in a fixed order: followers, following and saved
 * favourites. The child list is built in onGuardCreateSuccess and handed to the navigation base
 * through returnFragmentsVector. The root view is inflated once and reused whenever the view is
 * created again.
 */
package pl.torvavik.projects.android.datezone.gui.user.content.followers;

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

public class NavFollowingFragment extends NavigationFragment {

    private static final int FIRST_TAB_ID = 1;
    private static final int SECOND_TAB_ID = 2;

    private Vector<BaseFragment> fragments;
    private View rootView;

    @Override
    protected void onGuardCreateSuccess(@Nullable Bundle savedInstanceState) {
        super.onGuardCreateSuccess(savedInstanceState);
        // Building the list only when it is null keeps the same child instances if the create step
        // runs again on this fragment object.
        if (fragments == null) {
            fragments = new Vector<>();
            fragments.add(new FollowersFragment());        //1
            fragments.add(new FollowingFragment());        //2
            fragments.add(new SavedFavoritesFragment());    //3
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Caching the root view means a later onCreateView returns the already inflated view
        // instead of inflating a new one, so its state carries over.
        if (this.rootView == null) {
            View view = inflater.inflate(R.layout.nav_friends_fragment_layout, container,
                    false);
            this.rootView = view;
        }
        return this.rootView;
    }

    @Override
    public void onGuardViewCreatedSuccess(View view, @Nullable Bundle savedInstanceState) {
        super.onGuardViewCreatedSuccess(view, savedInstanceState);
    }


    @Override
    public Vector returnFragmentsVector() {
        return this.fragments;
    }

    @Override
    public String onGetTitle(Context context) {
        return context.getResources().getString(R.string.follow_fragment_title);
    }
}
