package pl.torvavik.projects.android.datezone.gui.content;

import android.content.Context;

import pl.torvavik.base.common.R;
import pl.torvavik.projects.android.datezone.gui.user.content.show_media.ShowMediaGridClickableItemFragment;

/**
 * Grid tab with the media found by the content search form ({@link ContentFragment}). Each search
 * adds a new tab, whose id (its place in the pager) numbers the title, so the tab of one search
 * can be told from the others.
 */
public class ShowMediaGridClickableItemSearchFragment extends ShowMediaGridClickableItemFragment {

    @Override
    public String onGetTitle(Context mContext) {
        if (mContext == null) {
            return null;
        }
        String title = mContext.getResources().getString(getTitleResId());
        return hasUID() ? title + " " + getUID() : title;
    }

    /**
     * @return string resource of the title, numbered by the id of the tab
     */
    protected int getTitleResId() {
        return R.string.search_results;
    }
}
