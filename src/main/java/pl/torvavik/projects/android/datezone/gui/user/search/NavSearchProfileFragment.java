package pl.torvavik.projects.android.datezone.gui.user.search;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;

import java.util.Vector;

import pl.torvavik.base.android.fragments.NavigationFragment;
import pl.torvavik.base.android.fragments.PagerFragment;
import pl.torvavik.base.common.R;
import pl.torvavik.projects.android.datezone.gui.user.search.fragments.SearchProfileSimpleFragment;

/**
 * Drawer section of the profile search: the search form tab; the results open in their own screen.
 */
public class NavSearchProfileFragment extends NavigationFragment {

    private Vector<PagerFragment> pagerFragments;

    @Override
    protected void onGuardCreateSuccess(@Nullable Bundle savedInstanceState) {
        super.onGuardCreateSuccess(savedInstanceState);
        // Built only once; later calls keep the same pages.
        if (pagerFragments == null) {
            pagerFragments = new Vector<>();
            pagerFragments.add(new SearchProfileSimpleFragment());
        }
    }

    @Override
    public Vector<PagerFragment> returnFragmentsVector() {
        // Null until onGuardCreateSuccess has run.
        return pagerFragments;
    }

    @Override
    public String onGetTitle(Context context) {
        return context.getResources().getString(R.string.simple_search_fragment_title);
    }
}
