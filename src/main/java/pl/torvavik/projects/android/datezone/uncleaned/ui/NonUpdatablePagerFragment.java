package pl.torvavik.projects.android.datezone.uncleaned.ui;

import pl.torvavik.base.android.fragments.PagerFragment;

/**
 * A pager page whose content is given once when it is added (e.g. a page of fetched results),
 * so it offers no "update" button. It remembers whether the user has already been shown it.
 */
public abstract class NonUpdatablePagerFragment extends PagerFragment<NonUpdatablePagerFragment> {

    private boolean _wasAlreadySeen;

    public boolean wasAlreadySeen() {
        return _wasAlreadySeen;
    }

    public void setWasAlreadySeen(boolean wasAlreadySeen) {
        _wasAlreadySeen = wasAlreadySeen;
    }

    @Override
    public boolean showForceUpdateButton() {
        return false;
    }
}
