package pl.torvavik.projects.android.datezone.gui.ranks;

import pl.torvavik.base.common.R;
import pl.torvavik.projects.android.datezone.gui.content.ShowMediaGridClickableItemSearchFragment;

/**
 * Grid tab with the profiles of a ranking fetched by {@link RankingFragment}; a click on a profile
 * item opens the profile.
 */
public class ShowRankProfilesGridClickableItemSearchFragment extends ShowMediaGridClickableItemSearchFragment {

    @Override
    protected int getTitleResId() {
        return R.string.ranks_browser;
    }
}
