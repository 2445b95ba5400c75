/*
 * Adds navigation behaviour to a drawer listener. On each open it sets the toolbar subtitle to a
 * title read once from resources. It also offers toggling of a drawer child given as a view, as an
 * id, or as the default navigation view id. Toggling checks the drawer's current state and opens
 * or closes accordingly. Closing leaves the subtitle to the parent class.
 */
package pl.torvavik.projects.android.datezone.uncleaned.listeners;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import pl.torvavik.base.android.widgets.Toolbar;
import pl.torvavik.base.common.R;
import pl.torvavik.os.android.activities.IActivityLayout;

public class NavigationDrawerListener extends StateLogoSlidingContentDrawerListener {

    /**
     * Loaded lazily on the first open that has a drawer view with a context, then reused. Before
     * that the subtitle is set to null.
     */
    private String _titleOpened;

    /**
     * Defaults to IActivityLayout.NavViewId; flipDrawerViewForDefaultListView toggles whatever id
     * is set here.
     */
    private int
            _defaultLvNavigationViewId = IActivityLayout.NavViewId;

    public NavigationDrawerListener(int drawerFrameLayoutId) {
        super(drawerFrameLayoutId);
    }

    public void set_defaultLvNavigationViewId(int defaultLvNavigationViewId) {
        this._defaultLvNavigationViewId = defaultLvNavigationViewId;
    }

    @Override
    protected void invalidateState(Configuration newConfig) {
        super.invalidateState(newConfig);
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);
        Context context = null;
        if(drawerView != null) {
            context = drawerView.getContext();
        }
        if(_titleOpened == null && context != null) {
            _titleOpened = context.getResources().
                    getString(R.string.lv_navigation_drawer_tittle);
        }
        Toolbar toolbar = getToolbar();
        if(toolbar != null) {
            toolbar.setSubtitle(_titleOpened);
        }

    }

    @Override
    public void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);
    }

    @Override
    public void onDrawerStateChanged(int newState) {
        // nothing
    }

    /**
     * Opens a closed child and closes an open one. A null drawer or child, as when an id lookup
     * finds nothing, does nothing.
     */
    public void flipDrawerViewForChildView(DrawerLayout drawerView, View childView) {
        if (drawerView != null && childView != null) {
            boolean opened = isOpened(drawerView, childView);
            if (!opened) {
                drawerView.openDrawer(childView);
            } else {
                drawerView.closeDrawer(childView);
            }
        }
    }

    public void flipDrawerViewForChildViewId(DrawerLayout drawerView, int childViewId){
        if(drawerView != null) {
            View drawerChild = drawerView.findViewById(childViewId);
            flipDrawerViewForChildView(drawerView,drawerChild);
        }
    }

    public void flipDrawerViewForDefaultListView(DrawerLayout drawerView){
        flipDrawerViewForChildViewId(drawerView, _defaultLvNavigationViewId);
    }

    private boolean isOpened(DrawerLayout drawerView, View drawerChild) {
        return drawerView.isDrawerOpen(drawerChild);
    }
}
