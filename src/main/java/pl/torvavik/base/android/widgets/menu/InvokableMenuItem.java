package pl.torvavik.base.android.widgets.menu;

import android.view.MenuItem;

/**
 * A menu item that can be run from code as if the user had tapped it.
 */
public interface InvokableMenuItem extends MenuItem {

    /**
     * Runs the item: its own click listener first, then the menu's callback (the toolbar's item
     * click listener), then its intent.
     *
     * @return true if something handled the item
     */
    boolean invoke();
}
