/*
 * Fragment base class that drives a swipe refresh indicator from update callbacks:
 * onUpdateFragment turns the spinner on unless the session guard refuses, and onUpdateFragmentDone
 * turns it off. A swipe forces an update with reason 3 and the itemUpdate menu entry with reason
 * 2, both passing hadForce true. The RefreshLayout is looked up from the fragment view, or from
 * its root view after extendSearchOfSWRLToRootLayout(true). A missing view or layout is tolerated
 * and only logs a warning in strict debug mode.
 */
package pl.torvavik.base.android.fragments;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import pl.torvavik.base.android.views.RefreshLayout;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.utils.StackTraceInfo;
import pl.torvavik.os.android.activities.UtilsActivities;
import pl.torvavik.projects.android.datezone.uncleaned.listcontracts.FragmentUpdateListener;
import pl.torvavik.projects.android.datezone.usermgm.SessionManager;

/**
 * Fragment that can update content
 * - listen for updates
 * - regards Session condition
 */
public abstract class UpdatableFragment<P extends pl.torvavik.base.android.fragments.UpdatableFragment<P>>
        extends SessionActivityGuardedFragment<P>
        implements SwipeRefreshLayout.OnRefreshListener, FragmentUpdateListener {
    /**
     * False by default; only setRefreshLayout honours it, while addViewToRefreshLayout always
     * searches from the fragment view.
     */
    private boolean _shouldExtendToRotView;

    private boolean shouldExtendSearchToRootView() {
        return _shouldExtendToRotView;
    }

    public void extendSearchOfSWRLToRootLayout(boolean value) {
        this._shouldExtendToRotView = value;
    }

    @Override
    public void onGuardViewCreatedSuccess(View view, Bundle savedInstanceState) {
        super.onGuardViewCreatedSuccess(view, savedInstanceState);
        // Needed so onCreateOptionsMenu is called and can reveal the update item.
        setHasOptionsMenu(true);
    }

    /**
     * Returns true once the layout is found and the change posted, and false when the lookup hits
     * a NullPointerException, for example before the view exists.
     */
    private boolean setRefreshLayout(final boolean refresh){
        boolean has = false;
        try {
            View view_to_find = getView();
            if(shouldExtendSearchToRootView()) {
                view_to_find = view_to_find.getRootView();
            }
            final RefreshLayout refreshLayout = UtilsActivities.findRefreshLayout(view_to_find);
            // Posting runs setRefreshing on the view's UI thread after the current call, whichever
            // thread delivered the update callback.
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(refresh);
                }
            });
            has = true;
        } catch (NullPointerException npX) {
            if (isStrictDebugEnabled()) {
                getLogger().warn(npX.getMessage());
            }
        }
        return has;
    }

    @Override
    public void onUpdateFragment(boolean hadForce, int forceReason) {
        // When the session guard refuses, only the invoking and current class names are logged and
        // no spinner is shown.
        boolean guardExcept = SessionManager.guardExceptSession(this);
        if (guardExcept) { // guarding on generic session except
            getLogger().error("Guard onUpdateFragment failed by {}, from  {}",
                    StackTraceInfo.getInvokingClassName(), StackTraceInfo.getCurrentClassName());
        } else {
            setRefreshLayout(true);
        }
    }

    @Override
    public void onUpdateFragmentDone(boolean hadForce, int forceReason){
        // There is no guard here, so the spinner is turned off regardless of session state.
        setRefreshLayout(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        int itemId = item.getItemId();
        // A menu-forced update passes reason 2 while onRefresh passes 3, so listeners can tell the
        // two sources apart; other items go to the superclass.
        if (itemId == R.id.itemUpdate) {
            // force update
            onUpdateFragment(true, 2);
        } else { // not handled
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        MenuItem updateItem = menu != null ? menu.findItem(R.id.itemUpdate) : null;
        if(updateItem != null) {
            // Only ever shows the item; when showForceUpdateButton is false, the item keeps the
            // visibility the menu already gave it.
            if (showForceUpdateButton()) {
                updateItem.setVisible(true);
            }
        } else if (isStrictDebugEnabled()) {
            getLogger().warn("No Update menu item fund so skipping set force to update visibility ");
        }
    }

    @Override
    public void onFragmentShow(int howShown) {
        super.onFragmentShow(howShown);
    }

    @Override
    public void onRefresh() {
        onUpdateFragment(true, 3);
    }

    /**
     * Registers this fragment as the refresh listener, so a swipe on the given child calls
     * onRefresh and starts a forced update.
     */
    public void addViewToRefreshLayout(@IdRes int childView) {
        try {
            RefreshLayout refreshLayout = UtilsActivities.findRefreshLayout(getView());
            refreshLayout.setSwipeableChildren(childView);
            refreshLayout.setOnRefreshListener(this);
        } catch (NullPointerException npX) {
            if (isStrictDebugEnabled()) {
                getLogger().warn(npX.getMessage());
            }
        }
    }
}
