/*
 * Finds the menu objects behind views. It reads a private anchor view of a Menu via reflection,
 * and it locates a MenuItem by walking from its rendered view up to the enclosing action menu. It
 * also builds a PopupMenu inflated from a menu resource.
 */
package pl.torvavik.base.android.utils.menu;

import android.support.annotation.Nullable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import java.lang.reflect.Field;

import pl.torvavik.base.android.widgets.menu.actionmenu.ActionMenuItemView;
import pl.torvavik.base.android.widgets.menu.actionmenu.ActionMenuView;

public class UtilsMenu {

    @Nullable
    public static View getMenuAnchor(Menu menu) {
        try {
            // This works only on Menu classes that declare a field named mAnchor themselves;
            // otherwise the stack trace is printed and null is returned.
            Field mAnchorField = menu.getClass().getDeclaredField("mAnchor");
            mAnchorField.setAccessible(true);
            return (View) mAnchorField.get(menu);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;

    }

    public static MenuItem getMenuItem(View rootView, int id) {
        Menu menu = getMenuFromItemId(rootView, id);
        if (menu != null) {
            // Null when no view with this id is under rootView.
            return menu.findItem(id);
        }
        return null;
    }

    private static Menu getMenuFromItemId(View rootView, int menuItemId) {
        // Assumes the view with this id is an ActionMenuItemView whose parent is an
        // ActionMenuView; any other view type makes the cast throw.
        ActionMenuItemView _menuItemView = (ActionMenuItemView) rootView.findViewById(menuItemId);
        if (_menuItemView != null) {
            ActionMenuView _actionMenuView = (ActionMenuView) _menuItemView.getParent();
            if (_actionMenuView != null) {
                return _actionMenuView.getMenu();
            }
        }
        return null;
    }

    public PopupMenu createPopup(View v, int menuId) {
        // Creating the instance of PopupMenu
        PopupMenu popup = new PopupMenu(v.getContext(), v);
        // Inflating the Popup using xml file
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(menuId, popup.getMenu());
        // The popup is returned without being shown; the caller shows it.
        return popup;
    }

}
