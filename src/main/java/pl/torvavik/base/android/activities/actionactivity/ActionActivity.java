package pl.torvavik.base.android.activities.actionactivity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewParent;
import android.widget.AbsListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Vector;

import pl.torvavik.base.android.activities.actionactivity.actionviews.ActionView;
import pl.torvavik.base.android.activities.actionactivity.menu.ActionMenuId;
import pl.torvavik.base.android.adapters.pager.PagerFragmentAdapter;
import pl.torvavik.base.android.fragments.PagerFragment;
import pl.torvavik.base.android.views.TabLayout;
import pl.torvavik.base.android.views.ViewPager;
import pl.torvavik.base.android.widgets.Toolbar;
import pl.torvavik.os.android.activities.IActivityLayout;
import pl.torvavik.projects.android.datezone.activities.BaseDatezoneActivity;
import pl.torvavik.projects.android.datezone.dao.NavigationMenuItem;
import pl.torvavik.projects.android.datezone.uncleaned.listcontracts.PagerTabs;
import pl.torvavik.projects.android.datezone.usermgm.SessionManager;

/**
 * Screen started for an action (given by the intent) whose menu actions are offered both in the
 * toolbar menu and in an {@link ActionView} in the drawer of its main view. A picked action goes
 * to {@link #onExActionMenuItem(ActionMenuId)} with the object it is for
 * ({@link #getItemForExEntry(ActionMenuId)}).
 * The screen also hosts the tabbed pager of its pages: the subclass sets the pages
 * ({@link #setFragmentVector(Vector)}) and the pager set up with them ({@link #setViewPager(ViewPager)}).
 *
 * @param <L> type of the view holding the action list
 */
public abstract class ActionActivity<L extends View> extends BaseDatezoneActivity implements PagerTabs<PagerFragment> {

    /**
     * Intent extra with the action the screen is started for.
     */
    public static final String ACTION_KEY = "action_activity_action_key";

    private ActionView<L> _actionView;

    private Vector<PagerFragment> _fragmentsVector;

    private ViewPager _pager;

    /**
     * Called once the guarded create passed.
     *
     * @param action             the action of the intent, -1 when none
     * @param savedInstanceState saved state
     */
    protected abstract void onNewAction(int action, Bundle savedInstanceState);

    /**
     * @return the object the action is for
     */
    protected abstract Serializable getItemForExEntry(ActionMenuId actionMenuId);

    /**
     * Adjusts the toolbar of the main view when the action view is made.
     */
    @NonNull
    public abstract Toolbar setupActionsToolbar(@NonNull Toolbar actionToolbar);

    @Override
    protected void onGuardCreateSuccess(@Nullable Bundle savedInstanceState) {
        super.onGuardCreateSuccess(savedInstanceState);
        onNewAction(getIntent() != null ? getIntent().getIntExtra(ACTION_KEY, -1) : -1, savedInstanceState);
        // the drawer's entries can be picked from the start
        getPreferredActionView(getRootView());
    }

    /**
     * Runs the action of a menu entry.
     *
     * @return true when handled
     */
    protected boolean onExActionMenuItem(ActionMenuId actionMenuId) {
        return false;
    }

    private ActionMenuId createActionMenuId(int itemId) {
        ActionMenuId actionMenuId = new ActionMenuId(itemId);
        actionMenuId.setSerializable(getItemForExEntry(actionMenuId));
        return actionMenuId;
    }

    /**
     * Menu items the screen does not handle itself are run as actions.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = super.onOptionsItemSelected(item);
        if (!handled && item != null && !SessionManager.guardExceptSession(this)) {
            handled = onExActionMenuItem(createActionMenuId(item.getItemId()));
        }
        return handled;
    }

    /**
     * An item clicked in a toolbar or popup menu of the screen is run as an action.
     *
     * @return true when handled
     */
    public boolean onMenuItemClick(MenuItem item) {
        return onExActionMenuItem(createActionMenuId(item.getItemId()));
    }

    /**
     * The action view of the main view found in the root view; made on the first call, after which
     * {@link #onPreferredActionViewCreated(ActionView)} is called.
     *
     * @return null when there is no main view with a drawer list
     */
    @Nullable
    @SuppressWarnings("unchecked")
    public ActionView<L> getPreferredActionView(View rootView) {
        if (_actionView == null) {
            View found = rootView != null ? rootView.findViewById(IActivityLayout.ContentViewId) : null;
            IActivityLayout layout = found instanceof IActivityLayout ? (IActivityLayout) found : getMainView();
            AbsListView listView = layout != null ? layout.getMainDrawerListView() : null;
            if (listView == null) {
                return null;
            }
            ViewParent parent = listView.getParent();
            L container = (L) (parent instanceof android.support.v4.widget.DrawerLayout ? parent : listView);
            _actionView = new ActionView<>(container, listView, getMenuIdToInflate(), peekSessionManager(),
                    new ActionView.OnActionListener() {
                        @Override
                        public boolean onAction(ActionView<?> actionView, NavigationMenuItem item) {
                            ActionMenuId actionMenuId = createActionMenuId(item.getItemId());
                            actionMenuId.setCloseViewAfterExAction(item.isCloseViewAfterExAction());
                            boolean handled = onExActionMenuItem(actionMenuId);
                            item.setEnabledAfterExAction(actionMenuId.isEnabledAfterExAction());
                            item.setCloseViewAfterExAction(actionMenuId.isCloseViewAfterExAction());
                            return handled;
                        }
                    });
            Toolbar toolbar = layout.getToolBar();
            if (toolbar != null) {
                setupActionsToolbar(toolbar);
            }
            onPreferredActionViewCreated(_actionView);
        }
        return _actionView;
    }

    /**
     * Runs the action of the entry of the action view as if the user picked it.
     */
    public void fireMenuActionManual(Context context, NavigationMenuItem item) {
        ActionView<L> actionView = getPreferredActionView(getRootView());
        if (actionView != null && item != null) {
            actionView.fireAction(item);
        }
    }

    /**
     * Called once the action view was made; its entries can be set up here.
     */
    public void onPreferredActionViewCreated(ActionView actionView) {
        actionView.invalidateView(false);
    }
    /**
     * @param fragments the pages the pager is set up with (read by {@link #returnFragmentsVector()})
     */
    @SuppressWarnings("unchecked")
    public void setFragmentVector(Vector fragments) {
        _fragmentsVector = fragments;
    }

    @Override
    public Vector<PagerFragment> returnFragmentsVector() {
        return _fragmentsVector;
    }

    /**
     * @param pager the pager set up with the pages of this screen
     */
    public void setViewPager(ViewPager pager) {
        _pager = pager;
    }

    /**
     * @return the pager of this screen, null until it is set
     */
    @Override
    @Nullable
    public ViewPager getPager() {
        return _pager;
    }

    @Nullable
    @Override
    public TabLayout getTabLayout() {
        return _pager != null ? _pager.getTabLayoutRef() : null;
    }

    @Override
    public boolean addFragment(PagerFragment toAdd) {
        return addFragment(toAdd, false);
    }

    @Override
    public boolean addFragment(PagerFragment toAdd, boolean gotoWhenPlaced) {
        return addFragment(toAdd, PagerFragmentAdapter.POSITION_LAST, gotoWhenPlaced);
    }

    /**
     * Adds a page at the position; with gotoWhenPlaced the pager moves to it once it is laid out.
     *
     * @return true when the pager took the page
     */
    @Override
    public boolean addFragment(final PagerFragment toAdd, int position, boolean gotoWhenPlaced) {
        boolean added = _pager != null && _pager.addNewFragment(toAdd, position);
        if (added && gotoWhenPlaced) {
            _pager.post(new Runnable() {
                @Override
                public void run() {
                    gotoFirstFragmentByTitle(toAdd);
                }
            });
        }
        return added;
    }

    @Override
    public boolean containsByTitle(PagerFragment checkedFrag) {
        return !getPositionsByTitle(checkedFrag).isEmpty();
    }

    @Override
    public boolean gotoFirstFragmentByTitle(PagerFragment pf) {
        return gotoFragmentByTitle(pf, 0);
    }

    /**
     * @param whenMultiplePlaces which of the pages with the title of pf (from 0)
     * @return true when the pager moved to it
     */
    @Override
    public boolean gotoFragmentByTitle(PagerFragment pf, int whenMultiplePlaces) {
        List<Integer> positions = getPositionsByTitle(pf);
        if (_pager == null || positions.size() <= whenMultiplePlaces) {
            return false;
        }
        _pager.setCurrentItem(positions.get(whenMultiplePlaces));
        return true;
    }

    /**
     * @return the positions of the pages whose title is the title of pf
     */
    private List<Integer> getPositionsByTitle(PagerFragment pf) {
        List<Integer> positions = new ArrayList<>();
        PagerFragmentAdapter adapter = _pager != null ? _pager.getAsPagerFragmentAdapter() : null;
        if (adapter != null) {
            String title = pf.getTitle(this);
            for (int pos = 0; pos < adapter.getCount(); pos++) {
                PagerFragment page = adapter.getItem(pos);
                if (page != null && title != null && title.equals(page.getTitle(this))) {
                    positions.add(pos);
                }
            }
        }
        return positions;
    }

    /**
     * @return true when the current page is a pager fragment
     */
    @Override
    public boolean isPager() {
        try {
            getCurrentPagerFragment();
            return true;
        } catch (NoSuchElementException e) {
            return false;
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void removeFragment(PagerFragment toRemove) {
        PagerFragmentAdapter adapter = _pager != null ? _pager.getAsPagerFragmentAdapter() : null;
        if (adapter != null) {
            adapter.removeFragment(toRemove, true);
        }
    }

    /**
     * Removes the pages of the class and of its subclasses.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void removeFragment(Class<?> clazz) {
        PagerFragmentAdapter adapter = _pager != null ? _pager.getAsPagerFragmentAdapter() : null;
        if (adapter != null) {
            List<PagerFragment> toRemove = new ArrayList<>();
            for (int pos = 0; pos < adapter.getCount(); pos++) {
                PagerFragment page = adapter.getItem(pos);
                if (page != null && clazz.isAssignableFrom(page.getClass())) {
                    toRemove.add(page);
                }
            }
            for (PagerFragment page : toRemove) {
                adapter.removeFragment(page, false);
            }
            if (!toRemove.isEmpty()) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Redraws the pages and their tabs.
     */
    @Override
    public void invalidate() {
        PagerFragmentAdapter adapter = _pager != null ? _pager.getAsPagerFragmentAdapter() : null;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @NonNull
    @Override
    public PagerFragment getCurrentPagerFragment() throws NoSuchElementException {
        PagerFragmentAdapter adapter = _pager != null ? _pager.getAsPagerFragmentAdapter() : null;
        PagerFragment current = adapter != null ? adapter.getItem(_pager.getCurrentItem()) : null;
        if (current == null) {
            throw new NoSuchElementException("No pager fragment on " + getClass().getName());
        }
        return current;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void setFragmentTabTitle(PagerFragment fragment, String title) {
        PagerFragmentAdapter adapter = _pager != null ? _pager.getAsPagerFragmentAdapter() : null;
        if (adapter != null) {
            int position = adapter.getItemPosition(fragment);
            if (position >= 0) {
                setTabTitle(position, title);
            }
        }
    }

    @Override
    public void setTabTitle(int tabPosition, String title) {
        TabLayout tabLayout = getTabLayout();
        TabLayout.Tab tab = tabLayout != null ? tabLayout.getTabAt(tabPosition) : null;
        if (tab != null) {
            tab.setText(title);
        }
    }

    /**
     * Updates the current page; without one nothing is updated (logged).
     */
    @Override
    public void updatePagerFragment(boolean force, int forceReason) {
        try {
            getCurrentPagerFragment().onUpdateFragment(force, forceReason);
        } catch (NoSuchElementException e) {
            getLogger().warn(e.getMessage());
        }
    }
}
