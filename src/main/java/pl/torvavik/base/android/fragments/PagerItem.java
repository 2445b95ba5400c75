/*
 * Paged item that exposes its pager tabs and a settable position inside that pager.
 */
package pl.torvavik.base.android.fragments;

import pl.torvavik.projects.android.datezone.uncleaned.listcontracts.PagerTabs;

public interface PagerItem<P extends PagerFragment>  extends PagedItem<P> {
    PagerTabs<P> getIPagered();
    int getPositionInPager();

    void setPositionInPager(int pageInPager);
}
