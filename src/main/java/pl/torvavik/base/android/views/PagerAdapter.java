package pl.torvavik.base.android.views;

/**
 * Adapter of the pages of a {@link ViewPager} (the support library's pager adapter): the base of
 * the project's fragment pager adapters.
 */
public abstract class PagerAdapter extends android.support.v4.view.PagerAdapter {
}
