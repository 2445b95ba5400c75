/*
 * Hides the soft keyboard once a search action view collapses. The window token is read at
 * collapse time, and the hide request is posted to the view's queue. The context comes from the
 * view, or else from its root view.
 */
package pl.torvavik.base.android.search;

import android.content.Context;
import android.os.IBinder;
import android.support.v4.view.MenuItemCompat;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Expand listener for a search menu item that hides the soft keyboard
 * once the item's action view collapses.
 */
public class SearchCollapseListener implements MenuItemCompat.OnActionExpandListener {
    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        // Returning true lets the item expand.
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        final View actionView = item.getActionView();
        if (actionView != null) {
            final IBinder windowToken = actionView.getWindowToken();
            // Posting runs the hide on the view's message queue after this callback returns, using
            // the token read beforehand.
            actionView.post(new Runnable() {
                @Override
                public void run() {
                    Context ctx = actionView.getContext();
                    if(ctx == null){
                        View v = actionView.getRootView();
                        if(v != null){
                            ctx = v.getContext();
                        }
                    }
                    if(ctx != null){
                        InputMethodManager imm =(InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(windowToken, 0);
                    }
                }
            });
        }
        // Returning true lets the collapse go ahead.
        return true;
    }
}
