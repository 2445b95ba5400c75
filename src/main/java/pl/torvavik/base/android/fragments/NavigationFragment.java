/*
 * Hosts a ViewPager of pager fragments of type P inside one fragment: onCreateView inflates a
 * default layout once and caches it, and onGuardViewCreatedSuccess later builds the fragment
 * vector, the pager and its tab layout and registers this object as page-change and layout-change
 * listener. Most operations first resolve the pager and then its PagerFragmentAdapter, and do
 * nothing or return a default when either is null, while getCurrentPagerFragment throws
 * NoSuchElementException instead. Fragments are found, selected and tab-titled by matching titles,
 * and removals walk _fragmentsVector while holding its monitor. Activity results, update requests
 * and some hide events are passed on to the fragment of the currently selected page.
 */
package pl.torvavik.base.android.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Stack;
import java.util.Vector;

import pl.torvavik.base.android.activities.ServiceInformHandlerActivity;
import pl.torvavik.base.android.adapters.BasePagerFragment17Adapter;
import pl.torvavik.base.android.adapters.pager.PagerFragmentAdapter;
import pl.torvavik.base.android.views.MainView;
import pl.torvavik.base.android.views.RefreshLayout;
import pl.torvavik.base.android.views.TabLayout;
import pl.torvavik.base.android.views.ViewPager;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.utils.StackTraceInfo;
import pl.torvavik.os.android.activities.UtilsActivities;
import pl.torvavik.projects.android.datezone.uncleaned.listcontracts.PagerTabs;

/**
 * Typed Fragment with internal ViewPager Handler
 *
 * @param <P> type of generic container PagerFragments
 */
public abstract class NavigationFragment<P extends PagerFragment<P>> extends SessionActivityGuardedFragment<P> implements View.OnLayoutChangeListener, ViewPager.OnPageChangeListener, PagerTabs<P> {


    /**
     * Index of the selected page, written by onPageSelected and once by updateView on the pager's
     * first layout change.
     */
    private int _currentPage;
    /**
     * Cached result of the first inflation in onCreateView, returned again on later calls instead
     * of inflating a new layout.
     */
    private View _defaultNavPagerView;
    /**
     * Fragments handed to the pager setup; filled lazily from returnFragmentsVector during pager
     * initialization, and both removeFragment methods iterate it while synchronized on it.
     */
    private Vector<P> _fragmentsVector;
    /**
     * Stays null until onGuardViewCreatedSuccess runs, and stays null afterwards if the pager
     * setup threw InstantiationException.
     */
    private ViewPager _pager;
    /**
     * Created empty in initializeViewPager each time a pager is built.
     */
    private Stack<Integer> _pagerHistoryStack;
    /**
     * Reported by shouldPagerSaveHistory; true unless changed.
     */
    private boolean _savePagerHistory = true;

    /**
     * Makes pager initialization happen at most once per instance while it stays true; it is
     * protected, so subclasses can read or clear it, and clearing it makes the next
     * onGuardViewCreatedSuccess build a new pager.
     */
    protected boolean _pagerWasSet;

    /**
     * Returns the pager of this fragment
     *
     * @return ViewPager for this fragment or null if not initialized
     */
    @Override
    @Nullable
    public ViewPager getPager() {
        return _pager;
    }

    /**
     * returns default view of this fragment
     *
     * @return default view
     */
    public View peekDefaultNavView() {
        return _defaultNavPagerView;
    }

    /**
     * @return it self as IPagered
     */
    public PagerTabs<P> getSelfAsIPagered() {
        return this;
    }

    @Override
    public void invalidate() {
    }

    /**
     * Returns default view of this fragment
     *
     * @param inflater           the inflater
     * @param container          the container
     * @param savedInstanceState the saved instance state
     * @return default view
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with attachToRoot false so the returned view is attached by the framework, not
        // here; every later call returns this same View instance.
        if (peekDefaultNavView() == null) {
            _defaultNavPagerView = inflater.inflate(R.layout.nav_fragment_with_pager_default_layout, container, false);
        }
        return _defaultNavPagerView;
    }

    /**
     * @return the TabLayout of the Pager or NULL if no any or not initialized
     */
    @Nullable
    @Override
    public TabLayout getTabLayout() {
        ViewPager pager = getPager();
        TabLayout tabLayout = null;
        if (pager != null) tabLayout = pager.getTabLayoutRef();
        return tabLayout;
    }

    /**
     * Gets the current pager fragment
     *
     * @return the current pager fragment
     */
    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public P getCurrentPagerFragment() throws NoSuchElementException {
        // Any failure inside, such as a NullPointerException from a null pager or adapter, or the
        // exception thrown below for a non-PagerFragment item, is logged and rethrown as a
        // NoSuchElementException naming this class, so callers only need to catch that type. The
        // type check is against PagerFragment, not P, so the cast to P is unchecked.
        try {
            ViewPager pager = getPager();
            int currentPage = pager.getCurrentItem();
            PagerFragmentAdapter adapter = pager.getAsPagerFragmentAdapter();
            BaseFragment f = adapter.getItem(currentPage);
            if (f != null && PagerFragment.class.isAssignableFrom(f.getClass()))
                return (P) f;
            else {
                throw new NoSuchElementException("No Pager Fragment Found!");
            }
        } catch (Exception e) {
            getLogger().error(e.getMessage());
            throw new NoSuchElementException("No pager Found on " + getClass().getName() + "  fragment");
        }
    }

    /**
     * Returns true or false depending on whether this fragment is a pager
     *
     * @return is pager ?
     */
    @Override
    public boolean isPager() {
        // True exactly when getCurrentPagerFragment returns normally; each false result also
        // writes an error to the log from that method.
        boolean is = false;
        try {
            getCurrentPagerFragment();
            is = true;
        } catch (NoSuchElementException ignored) {
        }
        return is;
    }

    /**
     * @param force  force the update
     * @param reason optional int reason
     */
    @Override
    public void updatePagerFragment(boolean force, int reason) {
        // Does nothing beyond printing the stack trace when there is no current pager fragment,
        // because every exception is caught here.
        try {
            P pagerFragment = getCurrentPagerFragment();
            pagerFragment.onUpdateFragment(force, reason);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param requestCode proposed request code
     * @param resultCode  result code
     * @param data        intent data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result is ignored for the pages when the current page is not a PagerFragment.
        super.onActivityResult(requestCode, resultCode, data);
        // The host fragment gets the result through super first; only the fragment of the
        // currently selected page receives it afterwards, other pages never do.
        try {
            // gets the CUSTOMIZED Pager Fragment Subclass
            P f = getCurrentPagerFragment();
            // calls his onActivityResult method
            f.onActivityResult(requestCode, resultCode, data);
        } catch (NoSuchElementException nse) {
            if (isStrictDebugEnabled()) {
                getLogger().error(nse.getMessage());
            }
        }
    }

    @Override
    public void setFragmentTabTitle(PagerFragment pagerFragment, String title) {
        // Both -2, which getFragmentPosition returns when there is no pager or adapter, and -1 are
        // treated as "not placed", and the title is left unchanged.
        int position = getFragmentPosition(pagerFragment);
        if (position != -2 && position != -1)
            setTabTitle(position, title);
    }

    /**
     * The method's own type parameter P hides the class's P, so any PagerFragment subtype is
     * accepted; the position comes from the adapter's getItemPosition.
     */
    @SuppressWarnings("unchecked")
    protected <P extends PagerFragment> int getFragmentPosition(P pagerFragment) {
        ViewPager pager = getPager();
        if (pager != null) {
            PagerFragmentAdapter asPagerAdapter = pager.getAsPagerFragmentAdapter();
            if (asPagerAdapter != null)
                return asPagerAdapter.getItemPosition(pagerFragment);
        }
        return -2;
    }

    @Override
    public void setTabTitle(int location, String string) {
        TabLayout tabLayout = getTabLayout();
        if (tabLayout != null) {
            // A location outside the tab range yields a null tab and is ignored.
            TabLayout.Tab tab = tabLayout.getTabAt(location);
            if (tab != null)
                tab.setText(string);
        }
    }

    @Override
    public boolean addFragment(final P pagerFragment) {
        // Adds at the end (POSITION_LAST) without switching to the new page.
        return addFragment(pagerFragment, false);
    }

    @Override
    public boolean addFragment(P pagerFragment, boolean gotoWhenPlaced) {
        return addFragment(pagerFragment, BasePagerFragment17Adapter.POSITION_LAST, gotoWhenPlaced);
    }

    @Override
    public boolean addFragment(final P pagerFragment, int position, boolean gotoWhenPlaced) {
        // When gotoWhenPlaced is true and the pager has a tab layout, a listener is set before the
        // fragment is added, so the new tab's layout can be observed. added reports only that a
        // pager existed; the outcome of addNewFragment is not checked, and with no pager nothing
        // is added and false is returned.
        boolean added = false;
        final ViewPager pager = getPager();
        if (pager != null) {
            TabLayout tabLayoutRef = (gotoWhenPlaced) ? pager.getTabLayoutRef() : null;
            if (tabLayoutRef != null) {

                tabLayoutRef.setOnTabAddedListener(new TabLayout.IOnTabAddedListener() {
                    @Override
                    public void onAllTabsLaidOut(TabLayout tabLayout) {

                    }

                    @Override
                    public void onSingleTabsLaidOut(TabLayout tabLayout, final TabLayout.Tab tab) {
                        // Matching is by displayed tab text against the new fragment's title, so
                        // any laid-out tab with the same title also triggers the jump.
                        String viewTabTitle = tab.getText() != null ? tab.getText().toString() : null;
                        if (viewTabTitle != null) {
                            boolean isTitleEquals = viewTabTitle.equals(pagerFragment.getTitle(tabLayout.getContext()));
                            if (isTitleEquals) {
                                // Posting defers setCurrentItem until after this layout callback
                                // returns instead of changing the page in the middle of it.
                                pager.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        pager.setCurrentItem(tab.getPosition());
                                    }
                                });

                            }
                        }
                    }
                });
            }
            pager.addNewFragment(pagerFragment, position);
            added = true;

        }

        return added;
    }

    /**
     * Contains by title boolean.
     *
     * @param pagerFragment the pagerfragment
     * @return the boolean
     */
    @Override
    public boolean containsByTitle(P pagerFragment) {
        // Compares titles of the adapter's items, not object identity, so a different instance
        // with an equal title counts as contained.
        return getFragmentsPositionInPagerByTitle(pagerFragment).length > 0;
    }


    /**
     * Goto fragment by title boolean. goto postion base 0
     *
     * @param pagerFragment      the pager fragment
     * @param whenMultiplePlaces the when multiple places
     * @return the boolean
     */
    @Override
    public boolean gotoFragmentByTitle(P pagerFragment, int whenMultiplePlaces) {
        // whenMultiplePlaces is a zero-based index into the matching positions in ascending order.
        // Example: matches at [1, 4] with whenMultiplePlaces 1 moves to page 4, while 2 fails the
        // length check and returns false without moving.
        boolean gotoTab;
        boolean moveOk = false;
        Integer[] fragmentsPositionInPagerByTitle = getFragmentsPositionInPagerByTitle(pagerFragment);
        gotoTab = fragmentsPositionInPagerByTitle.length > whenMultiplePlaces;
        if (gotoTab) {
            Integer position = fragmentsPositionInPagerByTitle[whenMultiplePlaces];
            moveOk = moveToFragment(position);
        }
        return moveOk;
    }

    /**
     * The parameter is a page position, despite its name; returns false only when there is no
     * pager.
     */
    private boolean moveToFragment(Integer fragmentsPositionInPagerByTitle) {
        ViewPager pager = getPager();
        if (pager != null) {
            pager.setCurrentItem(fragmentsPositionInPagerByTitle);
            return true;
        }
        return false;
    }

    /**
     * Goto fragment by title boolean.
     *
     * @param pagerFragment the pager fragment
     * @return the boolean
     */
    @Override
    public boolean gotoFirstFragmentByTitle(P pagerFragment) {
        return gotoFragmentByTitle(pagerFragment, 0);
    }

    /**
     * Walks adapter positions 0 to count-1 and records each whose title, taken with the pager's
     * context, equals the given fragment's title; items with a null title never match. Returns an
     * empty array when there is no pager or adapter. Example: titles [A, B, A] searched with A
     * give [0, 2].
     */
    @SuppressWarnings("unchecked")
    protected Integer[] getFragmentsPositionInPagerByTitle(P pagerFragment) {
        List<Integer> tabListByTitle = new ArrayList<>();
        ViewPager pager = getPager();
        if (pager != null) {
            PagerFragmentAdapter pagerAdapter = pager.getAsPagerFragmentAdapter();
            if (pagerAdapter != null) {
                int count = pagerAdapter.getCount();
                for (int pos = 0; pos < count; pos++) {
                    P fragmentAt = (P) pagerAdapter.getItem(pos);
                    String title = fragmentAt.getTitle(pager.getContext());
                    if (title != null) {
                        if (title.equals(pagerFragment.getTitle(pager.getContext())))
                            tabListByTitle.add(pos);
                    }
                }
            }
        }
        return tabListByTitle.toArray(new Integer[tabListByTitle.size()]);
    }

    /**
     * Same search over the tab layout's labels instead of the adapter's items, matching the
     * comparison the addFragment listener makes; tabs with null text are skipped.
     */
    protected Integer[] getFragmentsPositionInTabLayoutByTitle(P pagerFragment) {
        List<Integer> tabListByTitle = new ArrayList<>();
        ViewPager pager = getPager();
        if (pager != null) {
            TabLayout tabLayoutRef = pager.getTabLayoutRef();
            if (tabLayoutRef != null) {
                int tabCount = tabLayoutRef.getTabCount();
                for (int pos = 0; pos < tabCount; pos++) {
                    TabLayout.Tab tab = tabLayoutRef.getTabAt(pos);
                    String viewTabTitle = tab.getText() != null ? tab.getText().toString() : null;
                    if (viewTabTitle != null) {
                        boolean isTitleEquals = viewTabTitle.equals(pagerFragment.getTitle(tabLayoutRef.getContext()));
                        if (isTitleEquals)
                            tabListByTitle.add(pos);
                    }
                }
            }
        }
        return tabListByTitle.toArray(new Integer[tabListByTitle.size()]);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void removeFragment(Class<?> fragmentClass) {
        // Matches are gathered first and removed in a second loop, so the adapter is never called
        // while _fragmentsVector is being iterated. notifyDataSetChanged is called once after all
        // removals, and only when at least one fragment matched. Vector's own methods lock on the
        // same monitor, so they wait while this block runs.
        PagerFragmentAdapter adapter = (getPager() != null) ? getPager().getAsPagerFragmentAdapter() : null;

        if (_fragmentsVector != null && adapter != null) {
            synchronized (_fragmentsVector) {
                List<PagerFragment> toRemoveList = new ArrayList<>();
                for (P pf : _fragmentsVector) {
                    // Matches fragments of fragmentClass and of its subclasses.
                    if (fragmentClass.isAssignableFrom(pf.getClass())) {
                        toRemoveList.add(pf);
                    }
                }
                for (PagerFragment pf : toRemoveList) {
                    adapter.removeFragment(pf, false);
                }
                if (!toRemoveList.isEmpty())
                    adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void removeFragment(P pagerFragment) {
        // Matches by equals rather than by class, and every equal element found in
        // _fragmentsVector is removed, so duplicates all go. Nothing happens while the vector or
        // the adapter is null.
        PagerFragmentAdapter adapter = (getPager() != null) ? getPager().getAsPagerFragmentAdapter() : null;

        if (_fragmentsVector != null && adapter != null) {
            synchronized (_fragmentsVector) {
                List<PagerFragment> toRemoveList = new ArrayList<>();

                for (P pf : _fragmentsVector) {
                    if (pf.equals(pagerFragment)) {
                        toRemoveList.add(pf);
                    }
                }
                for (PagerFragment pf : toRemoveList) {
                    adapter.removeFragment(pf, false);
                }
                if (!toRemoveList.isEmpty())
                    adapter.notifyDataSetChanged();
            }
        }
    }

    protected void setFragmentsVector() {
        // Replaces the stored vector with whatever returnFragmentsVector yields;
        // initializeViewPager calls this only while the field is still null.
        _fragmentsVector = returnFragmentsVector();
    }

    /**
     * @param view               created view
     * @param savedInstanceState created instance bundle state
     */
    @Override
    public void onGuardViewCreatedSuccess(View view, Bundle savedInstanceState) {
        // The order matters: super handles the guarded setup, onFragmentShow(0) closes an open
        // navigation drawer, and only on the first call the inform handler is taken from the
        // activity before the pager is built.
        super.onGuardViewCreatedSuccess(view, savedInstanceState);
        onFragmentShow(0);
        if (!_pagerWasSet) {
            setNavigationInformHandler();
            _pager = initializeViewPager(view);
            _pagerWasSet = true;
        } else {
            if (isStrictDebugEnabled()) {
                getLogger().debug("PAGER on FRAGMENT: {} already INITIALIZED", StackTraceInfo.getInvokingClassName());
            }
        }
    }

    /**
     * Sets navigation inform handler.
     */
    private void setNavigationInformHandler() {
        // Only an activity of type ServiceInformHandlerActivity can supply a handler; otherwise
        // the current handler is left as it is.
        Activity activity = getActivity();
        if (activity != null && ServiceInformHandlerActivity.class.isAssignableFrom(activity.getClass())) {
            setServiceInformHandler(((ServiceInformHandlerActivity) activity).getServiceInformHandler());
        }
    }

    @Nullable
    private ViewPager initializeViewPager(View viewFragmentLayout) {
        // Returns null when the pager setup throws InstantiationException; in that case no
        // listeners are registered, no history stack is created and the refresh colors are not
        // set.
        ViewPager viewPager = null;
        if (isStrictDebugEnabled()) {
            getLogger().debug("TRYING to INITIALIZE PAGER on FRAGMENT: {}", StackTraceInfo.getInvokingClassName());
        }
        try {
            if (isStrictDebugEnabled()) {
                getLogger().info("Starting initialization of PAGER...");
            }
            if (_fragmentsVector == null) {
                if (isStrictDebugEnabled()) {
                    getLogger().info("Setting FRAGMENT {}  Vector...");
                }
                setFragmentsVector();
            }
            if (isStrictDebugEnabled()) {
                getLogger().info("Going to setup P_DEFAULT_TOP_NAVIGATION PAGER...");
            }
            // Uses the vector filled just above, so the pager shows exactly the fragments in
            // _fragmentsVector.
            viewPager = UtilsActivities.setupDefaultViewPagerAndTabLayout(this, _fragmentsVector);
            if (isStrictDebugEnabled()) {
                getLogger().info("Going to set default TABLAYOUT on PAGER...");
            }
            UtilsActivities.setDefaultTaLayoutDesign(viewFragmentLayout, getSettings());
            _pagerHistoryStack = new Stack<>();
            setRefreshLayoutColor(viewFragmentLayout);
            // Page selection keeps _currentPage current, and the layout listener reads the pager's
            // current item once after its first layout.
            viewPager.addOnPageChangeListener(this);
            viewPager.addOnLayoutChangeListener(this);
            if (isStrictDebugEnabled()) {
                getLogger().debug("PAGER on FRAGMENT: {} SUCCESSFUL INITIALIZED :)", StackTraceInfo.getInvokingClassName());
            }
        } catch (java.lang.InstantiationException ignored) {
            if (isStrictDebugEnabled()) {
                getLogger().debug("PAGER NOT INITIALIZED on FRAGMENT: {} - no pager found!", StackTraceInfo.getInvokingClassName());
            }
        }

        return viewPager;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        updateView(v);
    }

    /**
     * Records the pager's current item on its first layout change and then unregisters, so this
     * runs once per registration; layout changes of other views leave the listener in place.
     */
    private void updateView(View view) {
        if (ViewPager.class.isAssignableFrom(view.getClass())) {
            _currentPage = ((ViewPager) view).getCurrentItem();
            view.removeOnLayoutChangeListener(this);
        }
    }

    private boolean shouldPagerSaveHistory() {
        return _savePagerHistory;
    }

    @Override
    public void onPageSelected(int pagerIndex) {
        if (isStrictDebugEnabled()) {
            getLogger().debug("-->> PAGE SELECTED : {}", pagerIndex);
        }
        // Only records the index; the selected fragment is not notified here.
        _currentPage = pagerIndex;


    }

    /**
     * @param position             position index of the first page currently being displayed.
     *                             Page position+1 will be visible if positionOffset is nonzero.
     * @param positionOffset       value from [0, 1) indicating the offset from the page at position.
     * @param positionOffsetPixels value in pixels indicating the offset from position.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (isStrictDebugEnabled()) {
            getLogger().debug("-->> PAGE SCROLLED pos: {}", position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (isStrictDebugEnabled()) {
            getLogger().debug("-->> PAGE SCROLL STATE CHANGED state: {}", state);
        }
    }

    /**
     * Sets refresh layout color scheme depending android api level.
     *
     * @param view the host view
     */
    protected void setRefreshLayoutColor(View view) {
        RefreshLayout refLayout = UtilsActivities.findRefreshLayout(view);
        // The holo colors are resources added in API level 14 (ICE_CREAM_SANDWICH), so below that
        // level the refresh layout keeps its own scheme.
        if (refLayout != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
            refLayout.setColorScheme(view.getResources().getColor(android.R.color.holo_blue_bright),
                    view.getResources().getColor(android.R.color.holo_green_light),
                    view.getResources().getColor(android.R.color.holo_orange_light),
                    view.getResources().getColor(android.R.color.holo_red_light));

        }

    }

    /**
     * @param reason optional special integer reason value
     */
    @Override
    public void onFragmentShow(int reason) {
        try {
            // getView() can be null before a view exists, and the resulting NullPointerException
            // is caught here. MainView.ListViewId is passed as the drawer layout id and
            // MainView.NavViewId as the id of the drawer's list.
            closeDrawerNavListView(getView(),MainView.ListViewId,MainView.NavViewId);
        }
        catch (NullPointerException npe) {
            if (isStrictDebugEnabled()) {
                getLogger().error(npe.getMessage());
            }
        }
        // super is called after the drawer close attempt, whether or not that attempt failed.
        super.onFragmentShow(reason);

    }

    /**
     * @param reason  optional special integer reason value
     *
     */

    @Override
    public void onFragmentHide(int reason) {
        super.onFragmentHide(reason);
        // Only reason 1 is forwarded to the current page's fragment; other reasons are handled by
        // super alone. useInformHandlerExit is attempted for every reason.
        if (reason == 1)
            try {
                getCurrentPagerFragment().onFragmentHide(reason);
            } catch (NoSuchElementException nse) {
                if (isStrictDebugEnabled()) {
                    getLogger().error(nse.getMessage());
                }
            }
        try {
            useInformHandlerExit();
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
        }
    }
    /**
     * Używając {@link pl.torvavik.os.android.activities.UtilsActivities#tryGetDrawerLayout(View, int)} ustala
     * czy aktywność ma rozwijaną listę nawigacyjną jeśli tak to ją zamyka.
     *
     * @param view host view
     * @param drawerLayoutId id of the DrawerLayout
     * @param drawerListViewId id of the DrawerListView
     */
    private void closeDrawerNavListView(@NonNull View view, int drawerLayoutId, int drawerListViewId) {
        // Closes the drawer through the child view with drawerListViewId found inside it; if the
        // layout or that child is missing, nothing happens.
        DrawerLayout drawerLayout = UtilsActivities.tryGetDrawerLayout(view,drawerLayoutId);
        if (drawerLayout!= null) {
            View listView = drawerLayout.findViewById(drawerListViewId);
            if (listView!=null) {
                drawerLayout.closeDrawer(listView);
            }
        }
    }
    @Override
    protected boolean overrideSubtitle(){
        return true;
    }
}
