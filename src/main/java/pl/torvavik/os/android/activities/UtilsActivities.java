/*
 * Static helpers that find views inside activities and fragments and wire the default ViewPager
 * and TabLayout for a PagerTabs host. The main path is setupDefaultViewPagerAndTabLayout. It
 * resolves the host's root view and finds the pager with id R.id.pager. It then either builds a
 * PagerFragmentAdapter on a fragment manager chosen by host type or refills the adapter already
 * attached, and finally binds the tab layout found by R.id.tab_layout. Along this path a missing
 * view, an unsupported host or a missing adapter is reported as a checked InstantiationException,
 * while the tryGet and find helpers return null instead. Further helpers toggle a drawer and
 * locate navigation fragments, refresh layouts and the owning activity.
 */
package pl.torvavik.os.android.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.preference.PreferenceFragment;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Type;
import java.util.NoSuchElementException;
import java.util.Vector;

import pl.torvavik.base.android.adapters.pager.PagerFragmentAdapter;
import pl.torvavik.base.android.fragments.BaseFragment;
import pl.torvavik.base.android.fragments.NavigationFragment;
import pl.torvavik.base.android.fragments.PagerFragment;
import pl.torvavik.base.android.utils.views.UtilsViewsBase;
import pl.torvavik.base.android.views.MainView;
import pl.torvavik.base.android.views.RefreshLayout;
import pl.torvavik.base.android.views.TabLayout;
import pl.torvavik.base.android.views.ViewPager;
import pl.torvavik.base.android.widgets.Toolbar;
import pl.torvavik.base.common.R;
import android.support.annotation.NonNull;
import pl.torvavik.base.common.utils.StackTraceInfo;
import pl.torvavik.base.common.utils.reflections.UtilsReflections;
import pl.torvavik.os.settings.AppConfig;
import pl.torvavik.projects.android.datezone.uncleaned.listcontracts.PagerTabs;

public class UtilsActivities extends UtilsActivitiesBase {

    /**
     * The cast to Object is required: without it the call would resolve to this same, more
     * specific overload and recurse forever, whereas with it the private overload receives the
     * argument.
     */
    public static <F extends Fragment, FF> View getViewOnFragment(F fragment) throws InstantiationException {
        return getViewOnFragment((Object) fragment);
    }

    /**
     * Uses instanceof, so null and non-platform fragments both give false.
     */
    private static <F> boolean isValidFragment(F fragment) {
        return (fragment instanceof Fragment);
    }

    /**
     * Two distinct failures are reported: the argument is not an android.app.Fragment, or its
     * getView() is still null because the view has not been created yet or has already been torn
     * down.
     */
    @NonNull
    private static <FF> View getViewOnFragment(FF fragment) throws InstantiationException {
        View result = null;
        if (isValidFragment(fragment)) {
            Fragment frag = UtilsReflections.convertInstanceOfObject(fragment, Fragment.class);
            if (frag != null) {
                result = frag.getView();
            }
            if (result == null) {
                throw new InstantiationException("Can't find view on fragment - inflate view first");
            }
        } else {
            throw new InstantiationException("Can't find view on fragment - pass valid fragment");
        }
        return result;
    }

    /**
     * An Activity yields its window's decor view. A PreferenceFragment yields its host activity's
     * decor view, and this branch must stay before the generic fallback because PreferenceFragment
     * is itself a Fragment and would otherwise return only its own view. Anything else is treated
     * as a fragment. A detached PreferenceFragment has no activity, so getWindow is then called on
     * null and throws NullPointerException rather than InstantiationException.
     */
    @NonNull
    public static <V> View tryGetRootView(@NonNull V objectForViewSearch) throws InstantiationException {
        View rootView;
        if (Activity.class.isAssignableFrom(objectForViewSearch.getClass())) {
            rootView = getRootViewOnActivity((Activity) objectForViewSearch);
        } else if (PreferenceFragment.class.isAssignableFrom(objectForViewSearch.getClass())) {
            PreferenceFragment pf = (PreferenceFragment) objectForViewSearch;
            rootView = getRootViewOnActivity(getPrefrenceFragmentActivity(pf));
        } else {
            try {
                rootView = getViewOnFragment(objectForViewSearch);
            } catch (InstantiationException e) {
                // Replaces both inner messages with one generic message, so the caller cannot tell
                // "not a fragment" apart from "view not inflated".
                throw new InstantiationException("Can't find view on activity/fragment - " +
                        "pass valid activity/fragment object first");
            }
        }
        return rootView;
    }

    private static View getRootViewOnActivity(Activity activity) throws InstantiationException {
        // The decor view spans the whole window, so later findViewById calls search beyond the
        // content set with setContentView.
        View result = activity.getWindow().getDecorView().getRootView();
        if (result == null) {
            throw new InstantiationException("Can't find view on activity - inflate view first");
        }
        return result;
    }

    private static Activity getPrefrenceFragmentActivity(PreferenceFragment pf) {
        return pf.getActivity();
    }

    @android.support.annotation.NonNull
    public static ViewPager getDefaultViewPager(@android.support.annotation.NonNull View rootView)
            throws InstantiationException {
        ViewPager viewPager;
        // Searches the whole subtree under rootView; a view with this id that is not a ViewPager
        // fails with ClassCastException, not InstantiationException.
        viewPager = ((ViewPager) rootView.findViewById(R.id.pager));
        if (viewPager == null) {
            throw new InstantiationException("Cant instantiate view pager - view not found");
        }
        return viewPager;
    }

    @android.support.annotation.NonNull
    private static TabLayout getDefaultTabLayout(@android.support.annotation.NonNull View rootView)
            throws InstantiationException {
        TabLayout tabLayout = null;
        // Same lookup pattern as getDefaultViewPager, keyed on R.id.tab_layout.
        tabLayout = ((TabLayout) rootView.findViewById(R.id.tab_layout));
        if (tabLayout == null) {
            throw new InstantiationException("Cant instantiate view pager - view not found");
        }
        return tabLayout;
    }

    @android.support.annotation.NonNull
    private static <P extends PagerFragment> PagerFragmentAdapter createPageredAdapter(
            @android.support.annotation.NonNull PagerTabs<P> iPagered,
            @android.support.annotation.NonNull FragmentManager fragmentManager,
            @android.support.annotation.Nullable Vector<P> fragments) {
        // A null fragment vector is passed through unchanged to the adapter constructor.
        return new PagerFragmentAdapter(iPagered, fragmentManager, fragments);
    }

    private static <P extends PagerFragment, H extends PagerTabs<P>> PagerFragmentAdapter
    getAdapterForPager(@android.support.annotation.NonNull final H adapterHost,
                       @android.support.annotation.NonNull final FragmentManager fragmentManager,
                       @android.support.annotation.Nullable Vector<P> baseFragmentVector) throws InstantiationException {
        // Verifies the host's runtime class implements PagerTabs before the adapter is built on
        // its fragment manager.
        if (!PagerTabs.class.isAssignableFrom(adapterHost.getClass())) {
            throw new InstantiationException("Cant create pager adapter fort given fragment/activity must implemented IPagered interface ");
        }
        return createPageredAdapter(adapterHost, fragmentManager, baseFragmentVector);

    }

    @android.support.annotation.NonNull
    public static <F extends PagerFragment> ViewPager
    setupDefaultViewPagerAndTabLayout(@android.support.annotation.NonNull final PagerTabs<F> iPagered,
                                      @android.support.annotation.Nullable Vector<F> fragmentVector)
            throws InstantiationException {
        // Order matters: the root view comes first, then the pager is found and given an adapter,
        // and only then is the tab layout bound. setupTabLayout is passed null, so it finds the
        // pager again from the tab layout's root view instead of reusing the one just filled.
        View rootView = getRootViewOnIPagered(iPagered);
        ViewPager viewPager = setupDefaultViewPager(iPagered, rootView, fragmentVector);
        setupDefaultTabLayoutOnDefaultPager(rootView);
        return viewPager;
    }

    @android.support.annotation.NonNull
    public static View
    getRootViewOnIPagered(@android.support.annotation.NonNull PagerTabs iPagered)
            throws InstantiationException {
        View rootView;
        // Activity is checked before Fragment. An activity gives its decor view and a fragment
        // gives its own inflated view, so the two host kinds search different scopes.
        if (Activity.class.isAssignableFrom(iPagered.getClass())) {
            rootView = getRootViewOnActivity((Activity) iPagered);
        } else if (Fragment.class.isAssignableFrom(iPagered.getClass())) {
            rootView = getViewOnFragment(iPagered);
        } else {
            // Puts the current method name into the message so the failing call site can be
            // located from the log.
            String stk = StackTraceInfo.getCurrentMethodName();
            throw new InstantiationException("Given iPaged is not implemented in: " + stk);
        }
        return rootView;
    }

    private static <F extends PagerFragment> ViewPager setupDefaultViewPager(
            @android.support.annotation.NonNull final PagerTabs<F> iPagered,
            @android.support.annotation.NonNull final View rootView,
            @android.support.annotation.Nullable final Vector<F> fragmentVector)
            throws InstantiationException {
        // Throws before touching any adapter when R.id.pager is absent.
        ViewPager viewPager = getDefaultViewPager(rootView);
        return populatePager(viewPager, iPagered, fragmentVector);
    }

    @android.support.annotation.Nullable
    private static <T> Type
    getObjectParametrizedType(@android.support.annotation.NonNull T object) {
        // Returns the superclass of the first element's class, or null for an empty vector or a
        // non-Vector. For example, a vector whose first element is an instance of X extends
        // PagerFragment gives PagerFragment.
        Class<?> result = null;
        if (Vector.class.isAssignableFrom(object.getClass())) {
            Vector<?> vector = (Vector<?>) object;
            if (vector.size() > 0) {
                result = vector.get(0).getClass().getSuperclass();
            }
        }
        return result;
    }


    private static <F extends PagerFragment> ViewPager populatePager(ViewPager pager,
                                                                     PagerTabs<F> iPagered,
                                                                     Vector<F> fragments) throws InstantiationException {
        // On the first call the pager has no PagerFragmentAdapter, so one is created on the host's
        // fragment manager and attached. On later calls the existing adapter is reused: all its
        // fragments are removed, the new ones are added, and notifyDataSetChanged runs once at the
        // end so the pager redraws.
        PagerFragmentAdapter adapter = pager.getAsPagerFragmentAdapter();
        if (adapter == null) {
            FragmentManager frmManager = getPagerFragmentManager(iPagered);
            adapter = getAdapterForPager(iPagered, frmManager, fragments);
            pager.setAdapter(adapter);
        } else {
            adapter.removeAllFragments(false);
            adapter.addFragments(fragments, false);
            adapter.notifyDataSetChanged();
        }
        return pager;
    }

    private static <T, F extends PagerFragment> T
    getPagerFragmentManager(@android.support.annotation.NonNull final PagerTabs<F> iPagered)
            throws InstantiationException {
        // T is inferred at the call site, so the unchecked cast in getFragmentManager is only
        // checked where the result is assigned.
        return getFragmentManager(iPagered);
    }

    /**
     * Branch order decides which manager is returned. An Activity gets its fragment manager. A
     * platform Fragment on API 17 or later gets its child fragment manager, which that API
     * introduced. Otherwise a BaseFragment gets its support child manager, and any other holder
     * throws. On API levels below 17 a platform Fragment only succeeds if it is also a
     * BaseFragment.
     */
    private static <T, F> T getFragmentManager(
            @android.support.annotation.NonNull final F fragmentHolder)
            throws InstantiationException {
        FragmentManager frmManager = null;
        if (Activity.class.isAssignableFrom(fragmentHolder.getClass())) {
            frmManager = ((Activity) fragmentHolder).getFragmentManager();
        } else if (Fragment.class.isAssignableFrom(fragmentHolder.getClass()) &&
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)) {
            frmManager = ((Fragment) fragmentHolder).getChildFragmentManager();
        } else if (BaseFragment.class.isAssignableFrom(fragmentHolder.getClass())) {
            frmManager = ((BaseFragment) fragmentHolder).getSupportChildFragmentManager();
        } else {
            throw new InstantiationException("Cant get suitable childFragment/fragment manager on holder ");
        }
        return (T) frmManager;
    }

    @android.support.annotation.NonNull
    private static TabLayout setupTabLayout(@android.support.annotation.NonNull TabLayout tabLayout,
                                            @android.support.annotation.Nullable ViewPager viewPager) throws InstantiationException {
        // The tab-layout back reference is set on the pager only when the pager is looked up here;
        // a pager passed in by the caller does not receive it.
        if (viewPager == null) {
            viewPager = getDefaultViewPager(tabLayout.getRootView());
            viewPager.setTabLayoutRef(tabLayout);
        }

        // Binds tabs to the pager's pages, so the pager must already have its adapter.
        tabLayout.setupWithViewPager(viewPager);

        return tabLayout;
    }

    @android.support.annotation.NonNull
    public static TabLayout
    setupDefaultTabLayoutOnDefaultPager(@android.support.annotation.NonNull View rootView)
            throws InstantiationException {
        TabLayout tab = getDefaultTabLayout(rootView);
        setupTabLayout(tab, null);
        return tab;
    }

    public static void setDefaultTaLayoutDesign(@android.support.annotation.NonNull View mainViewTab,
                                                AppConfig settings)
            throws InstantiationException {
        // Applies a fixed design: scrollable tabs, centred gravity, one text colour for both the
        // normal and the selected state, the theme's toolbar drawable as background, and a border.
        TabLayout tab = getDefaultTabLayout(mainViewTab);
        tab.setTabMode(TabLayout.MODE_SCROLLABLE);
        tab.setTabGravity(TabLayout.GRAVITY_CENTER);
        // If settings, its theme or the theme's toolbar drawable is null, the text colour falls
        // back to -2.
        int textColor = settings != null && settings.getTheme() != null && settings.getTheme().getToolbarExDrawable() != null ? settings.getTheme().getToolbarExDrawable().getTextColor() : -2;
        tab.setTabTextColors(TabLayout.createColorStateList(textColor, textColor));

        // With the same null chain, the background becomes null, which clears any existing tab
        // background.
        Drawable drawableCopy = settings != null && settings.getTheme() != null && settings.getTheme().getToolbarExDrawable() != null ? settings.getTheme().getToolbarExDrawable().getDrawableMutableCopy() : null;
        tab.setBackground(drawableCopy);
        UtilsViewsBase.addBorderToView(tab);
    }

    @android.support.annotation.Nullable
    public static <T extends PagerFragment> T getChildFragmentFromPager(ViewPager pager, PagerFragmentAdapter adapter) {
        // Reads the fragment at the pager's current page from the adapter that is passed in, which
        // need not be the pager's own. The unchecked cast means a wrong T only fails at the
        // caller.
        return (T) adapter.getItem(pager.getCurrentItem());
    }

    @android.support.annotation.NonNull
    public static <A extends PagerFragmentAdapter> A getAdapter(@android.support.annotation.NonNull final ViewPager viewPager)
            throws InstantiationException {
        // Throws when the pager holds no PagerFragmentAdapter.
        PagerFragmentAdapter adapter = viewPager.getAsPagerFragmentAdapter();
        if (adapter == null) {
            throw new InstantiationException("Cant' get adapter for given type on view pager");
        }
        // The class used for the cast is the adapter's own runtime class, so A is not checked
        // against what the caller expects here; a mismatch surfaces as ClassCastException where
        // the result is assigned.
        Class<A> adapterClass = (Class<A>) adapter.getClass();
        try {
            return adapterClass.cast(viewPager.getAdapter());
        } catch (ClassCastException ex) {
            throw new InstantiationException("Cant' get adapter for given type on view pager");
        }
    }

    @android.support.annotation.NonNull
    public static NavigationFragment findNavigationFragmentOnContext(@android.support.annotation.NonNull Context context, int viewContainerId)
            throws IllegalArgumentException, NoSuchElementException, ClassNotFoundException {
        // The context must itself be an Activity. Unlike getActivityOnContext, wrapped contexts
        // are not unwrapped and are rejected.
        if (!Activity.class.isAssignableFrom(context.getClass())) {
            throw new IllegalArgumentException("Given context is not valid activity");
        }
        //find fragment manager
        Activity activity = (Activity) context;
        FragmentManager fqManager = activity.getFragmentManager();
        Fragment fragment = fqManager.findFragmentById(viewContainerId);
        // There are three outcomes: the container holds a NavigationFragment and it is returned;
        // it holds another fragment type and ClassNotFoundException is thrown; it holds nothing
        // and NoSuchElementException is thrown.
        if (fragment != null) {
            if (NavigationFragment.class.isAssignableFrom(fragment.getClass())) {
                return ((NavigationFragment) fragment);
            }
            throw new ClassNotFoundException("No valid fragment found on given fragment manager");
        }
        throw new NoSuchElementException("Cant find fragment on activity fragment manager");

    }

    @Deprecated
    @android.support.annotation.Nullable
    public Toolbar tryGetToolBar(@android.support.annotation.NonNull View view) {
        Toolbar toolBar;
        View rootView = view.getRootView();
        // An instance method, unlike its neighbours. It searches from the view's root for
        // MainView.ToolbarViewId, and a view with that id of another type throws
        // ClassCastException.
        toolBar = rootView != null ? (Toolbar) rootView.findViewById(MainView.ToolbarViewId) : null;
        return toolBar;
    }

    @Deprecated
    @android.support.annotation.Nullable
    public static ActionBar tryGetActionBar(@android.support.annotation.NonNull View view) {
        // Returns null unless the root view's context is directly an Activity.
        Activity activity = tryGetActivityOnView(view);
        return activity != null ? activity.getActionBar() : null;
    }

    /**
     * @param view     view whose root view is searched
     * @param layoutId id of the drawerLayout
     */
    @android.support.annotation.Nullable
    public static DrawerLayout tryGetDrawerLayout(@android.support.annotation.NonNull View view, @android.support.annotation.IdRes int layoutId) {
        View rootView;
        DrawerLayout drawerLayout = null;
        // The view is null-checked despite the NonNull annotation. For a view with no parent,
        // getRootView returns the view itself, so only its own subtree is searched.
        if (view != null && (rootView = view.getRootView()) != null) {
            drawerLayout = ((DrawerLayout) rootView.findViewById(layoutId));
        }
        return drawerLayout;
    }

    /**
     * Szuka w layoucie view o id 2424.
     *
     * @param rootView dowolny widok z hierarchi
     * @return RefreshLayout or null
     */
    @android.support.annotation.Nullable
    public static RefreshLayout findRefreshLayout(
            @android.support.annotation.Nullable View rootView) {
        // A null rootView gives null instead of throwing.
        return rootView != null ? (RefreshLayout) rootView.findViewById(RefreshLayout.REFRESH_LAYOUT_ID) : null;
    }

    public static Activity getActivityOnContext(Context context) {
        // Delegates to the inherited two-argument overload, which walks ContextWrapper base
        // contexts until it reaches an Activity.
        return getActivityOnContext(context, Activity.class);
    }

    public static int getVisibility(boolean areVisible) {
        // false maps to GONE rather than INVISIBLE, so the hidden view also gives up its layout
        // space.
        return areVisible ? View.VISIBLE : View.GONE;
    }

    /**
     * Returns false only for a null rootView. It returns true even when the drawer layout or
     * drawer view is missing, or when nothing changes; for example, canOnlyClose set to true with
     * a closed drawer leaves the drawer closed and still returns true.
     */
    public static boolean flipDrawerState(@android.support.annotation.NonNull View rootView,
                                          int layoutId, int drawerId, boolean canOnlyClose) {
        boolean result;
        if (rootView == null) {
            result = false;
        } else {
            DrawerLayout drawerLayout = tryGetDrawerLayout(rootView, layoutId);
            if (drawerLayout != null) {
                View drawerView = drawerLayout.findViewById(drawerId);
                if (drawerView != null) {
                    if (drawerLayout.isDrawerOpen(drawerView)) {
                        drawerLayout.closeDrawer(drawerView);
                    } else {
                        if (!canOnlyClose) {
                            drawerLayout.openDrawer(drawerView);
                        }
                    }
                }
            }
            result = true;
        }
        return result;
    }

    /**
     * Source retention means the compiler drops this marker, so reflection cannot see it at
     * runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ViewBindingAnnotation {

    }


}
