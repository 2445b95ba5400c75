/*
 * Contract for a host of PagerFragment tabs that may or may not use a ViewPager. It adds, looks
 * up, switches to and removes fragments, retitles tabs, invalidates itself and triggers fragment
 * updates. Several add overloads take a mode and a commit flag, and it can return all of its
 * fragments as a Vector.
 */
package pl.torvavik.projects.android.datezone.uncleaned.listcontracts;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.NoSuchElementException;
import java.util.Vector;

import pl.torvavik.base.android.fragments.PagerFragment;
import pl.torvavik.base.android.views.TabLayout;
import pl.torvavik.base.android.views.ViewPager;

public interface PagerTabs<P extends PagerFragment> {
    Context getContext();
    /**
     * The pager and the tab layout are both Nullable, so callers must check each one for null
     * before using it.
     */
    @Nullable
    ViewPager getPager();
    @Nullable
    TabLayout getTabLayout();

    boolean addFragment(P toAdd);

    boolean containsByTitle(P checkedFrag);
    boolean gotoFirstFragmentByTitle(P pf);
    boolean addFragment(P toAdd, int mode, boolean commit);
    boolean addFragment(P toAdd, boolean commit);
    boolean isPager();

    boolean gotoFragmentByTitle(P pf, int mode);

    void removeFragment(P toRemove);

    void removeFragment(Class<?> clazz);

    void invalidate();

    /**
     * Declared NonNull: when there is no current fragment it throws NoSuchElementException instead
     * of returning null.
     */
    @NonNull
    P getCurrentPagerFragment() throws NoSuchElementException;

    void setFragmentTabTitle(P fragment, String title);

    void setTabTitle(int tabPosition,String title);


    void updatePagerFragment(boolean force, int forceReason);

    Vector<P> returnFragmentsVector();
}
