package pl.torvavik.base.android.widgets.menu;

import android.support.annotation.DrawableRes;
import android.view.Menu;
import android.view.MenuItem;

/**
 * A menu that takes an item with its id, title and icon in one call, as the screens add their
 * info buttons to the toolbar menu.
 */
public interface ExtendedMenu extends Menu {

    /**
     * Adds an item with an icon.
     *
     * @param id           item id, as the click handlers compare it
     * @param title        item title
     * @param iconResId    icon drawable
     * @param showAsAction true shows the item as an icon on the bar, false puts it in the overflow
     * @return the new item
     */
    MenuItem add(int id, String title, @DrawableRes int iconResId, boolean showAsAction);
}
