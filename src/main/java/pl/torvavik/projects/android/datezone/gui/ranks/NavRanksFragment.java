package pl.torvavik.projects.android.datezone.gui.ranks;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;

import java.util.Vector;

import pl.torvavik.base.android.fragments.NavigationFragment;
import pl.torvavik.base.android.fragments.PagerFragment;
import pl.torvavik.base.common.R;

/**
 * Drawer section of the rankings: the ranking filter tab, followed by one grid tab per fetched ranking.
 */
public class NavRanksFragment extends NavigationFragment {

    private Vector<PagerFragment> pagerFragments;

    @Override
    protected void onGuardCreateSuccess(@Nullable Bundle savedInstanceState) {
        super.onGuardCreateSuccess(savedInstanceState);
        // Built only once; later calls keep the same pages.
        if (pagerFragments == null) {
            pagerFragments = new Vector<>();
            pagerFragments.add(new RankingFragment());
        }
    }

    @Override
    public Vector<PagerFragment> returnFragmentsVector() {
        // Null until onGuardCreateSuccess has run.
        return pagerFragments;
    }

    @Override
    public String onGetTitle(Context context) {
        return context.getResources().getString(R.string.ranks_browser);
    }
}
