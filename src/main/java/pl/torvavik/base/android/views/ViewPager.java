package pl.torvavik.base.android.views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import pl.torvavik.base.android.adapters.BasePagerFragment17Adapter;
import pl.torvavik.base.android.adapters.pager.PagerFragmentAdapter;
import pl.torvavik.base.android.fragments.PagerFragment;

/**
 * The pager of a tabbed section (the support library's view pager). It keeps the tab layout that
 * shows its pages and adds pages to its {@link PagerFragmentAdapter}.
 */
public class ViewPager extends android.support.v4.view.ViewPager {

    @Nullable
    private TabLayout _tabLayoutRef;

    /**
     * A newly selected page is reported to the adapter as soon as it is selected.
     */
    private final OnPageChangeListener _updateReporter = new SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            reportUpdateFinished();
        }
    };

    public ViewPager(Context context) {
        super(context);
        addOnPageChangeListener(_updateReporter);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(_updateReporter);
    }

    private final Runnable _reportAfterLayout = new Runnable() {
        @Override
        public void run() {
            reportUpdateFinished();
        }
    };

    /**
     * Reported once the layout pass is over, when the pager counts as laid out.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        removeCallbacks(_reportAfterLayout);
        post(_reportAfterLayout);
    }

    /**
     * Tells a {@link BasePagerFragment17Adapter} which page the pager shows, so that page gets its
     * onFragmentShow (the adapter skips a page it has already shown).
     */
    private void reportUpdateFinished() {
        android.support.v4.view.PagerAdapter adapter = getAdapter();
        int position = getCurrentItem();
        if (adapter instanceof BasePagerFragment17Adapter && position < adapter.getCount()) {
            BasePagerFragment17Adapter<?> pages = (BasePagerFragment17Adapter<?>) adapter;
            pages.onUpdateFinished(this, position, pages.getItem(position));
        }
    }

    /**
     * @param tabLayout the tab layout showing this pager's pages
     */
    public void setTabLayoutRef(@Nullable TabLayout tabLayout) {
        _tabLayoutRef = tabLayout;
    }

    /**
     * @return the tab layout showing this pager's pages, or null if none was set
     */
    @Nullable
    public TabLayout getTabLayoutRef() {
        return _tabLayoutRef;
    }

    /**
     * @return the adapter if it is a {@link PagerFragmentAdapter}, otherwise null
     */
    @Nullable
    public PagerFragmentAdapter getAsPagerFragmentAdapter() {
        android.support.v4.view.PagerAdapter adapter = getAdapter();
        return adapter instanceof PagerFragmentAdapter ? (PagerFragmentAdapter) adapter : null;
    }

    /**
     * Appends a page.
     *
     * @return false when the pager has no {@link PagerFragmentAdapter}
     */
    public boolean addNewFragment(PagerFragment pagerFragment) {
        return addNewFragment(pagerFragment, BasePagerFragment17Adapter.POSITION_LAST);
    }

    /**
     * Adds a page at a position ({@link BasePagerFragment17Adapter#POSITION_LAST} appends); the
     * adapter renumbers the pages after it and the tabs are rebuilt.
     *
     * @return false when the pager has no {@link PagerFragmentAdapter}
     */
    @SuppressWarnings("unchecked")
    public boolean addNewFragment(PagerFragment pagerFragment, int position) {
        PagerFragmentAdapter adapter = getAsPagerFragmentAdapter();
        if (adapter != null) {
            adapter.addFragment(pagerFragment, position, true);
        }
        return adapter != null;
    }

    /**
     * Removes the pages from a position to the last one (1 keeps only the first page).
     *
     * @param notify true to update the adapter, and so the tabs, once they are removed
     * @return false when the pager has no {@link PagerFragmentAdapter}
     */
    @SuppressWarnings("unchecked")
    public boolean clearFrom(int position, boolean notify) {
        PagerFragmentAdapter adapter = getAsPagerFragmentAdapter();
        if (adapter != null) {
            // from the last page down, so the positions of the pages still to remove don't shift
            for (int i = adapter.getCount() - 1; i >= position; i--) {
                PagerFragment page = adapter.getItem(i);
                if (page != null) {
                    adapter.removeFragment(page, false);
                }
            }
            if (notify) {
                adapter.notifyDataSetChanged();
            }
        }
        return adapter != null;
    }
}
