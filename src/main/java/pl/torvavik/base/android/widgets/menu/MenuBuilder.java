package pl.torvavik.base.android.widgets.menu;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.v7.view.menu.MenuItemImpl;
import android.view.Menu;
import android.view.MenuItem;

/**
 * The menu of the project's toolbar and popups: the support library's menu builder, with
 * {@link ExtendedMenu#add(int, String, int, boolean)} and items looked up as {@link MenuEntry}.
 */
public class MenuBuilder extends android.support.v7.view.menu.MenuBuilder implements ToolbarMenu {

    public MenuBuilder(Context context) {
        super(context);
    }

    @Override
    public MenuItem add(int id, String title, @DrawableRes int iconResId, boolean showAsAction) {
        MenuItem item = add(Menu.NONE, id, Menu.NONE, title);
        item.setIcon(iconResId);
        item.setShowAsAction(showAsAction ? MenuItem.SHOW_AS_ACTION_ALWAYS : MenuItem.SHOW_AS_ACTION_NEVER);
        return item;
    }

    /**
     * @return the item with this id (sub-menus searched too) as a {@link MenuEntry}, or null
     */
    @Override
    public MenuEntry findItem(int id) {
        MenuItem item = super.findItem(id);
        return item != null ? new MenuEntry((MenuItemImpl) item) : null;
    }

    @Override
    public boolean performIdentifierAction(int id, int flags) {
        // the builder runs its own item, not the entry findItem hands out
        return performItemAction(super.findItem(id), flags);
    }
}
