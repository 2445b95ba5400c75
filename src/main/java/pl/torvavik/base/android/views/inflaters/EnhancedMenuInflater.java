/*
 * Inflates menus and, while the force-visible flag is set, marks each top-level menu item to show
 * as an action when there is room. The flag defaults to true and is read by the two-argument
 * inflate.
 */
package pl.torvavik.base.android.views.inflaters;

import android.content.Context;
import android.support.annotation.MenuRes;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

public class EnhancedMenuInflater extends MenuInflater {

    /**
     * Because this starts as true, a plain inflate promotes items until setForceVisible(false) is
     * called.
     */
    private boolean _forceVisible = true;

    public EnhancedMenuInflater(Context context) {
        super(context);

    }

    public boolean isForceVisible() {
        return _forceVisible;
    }

    public void setForceVisible(boolean value) {
        _forceVisible = value;
    }

    @Override
    public void inflate(@MenuRes int menuRes, Menu menu) {
        inflate(menuRes, menu, _forceVisible);
    }


    public void inflate(int menuRes, Menu menu, boolean forceVisible) {
        // Items are inflated first so the loop below can see them.
        super.inflate(menuRes, menu);
        if (forceVisible) {
            setAllIfRoom(menu);
        }
    }

    private void setAllIfRoom(Menu menu) {
        // Covers every top-level item in the menu, including items that were there before this
        // inflate.
        for (int i = 0; i < menu.size(); i++)
            menu.getItem(i)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    }
}
