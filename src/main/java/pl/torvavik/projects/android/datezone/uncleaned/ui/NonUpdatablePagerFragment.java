package pl.torvavik.projects.android.datezone.uncleaned.ui;

import pl.torvavik.base.android.fragments.PagerFragment;

/**
 * A pager page whose content is given once when it is added (e.g. a page of fetched results),
 * so it offers no "update" button and an update asked of it is done at once. It remembers
 * whether the user has already been shown it.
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

    @Override
    public void onUpdateFragment(boolean forceRefresh, int forceSource) {
        super.onUpdateFragment(forceRefresh, forceSource);
        onUpdateFragmentDone(true, forceSource);
    }
}
