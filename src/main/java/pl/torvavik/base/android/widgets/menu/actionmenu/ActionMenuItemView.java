package pl.torvavik.base.android.widgets.menu.actionmenu;

import android.content.Context;
import android.support.v7.appcompat.R;
import android.support.v7.view.menu.MenuItemImpl;
import android.util.AttributeSet;

/**
 * The view of one action item of a menu (the support library's action item view, styled as an
 * action button). It takes its item's id as view id, so the view of a menu item is found with
 * findViewById(itemId) (see UtilsMenu).
 */
public class ActionMenuItemView extends android.support.v7.view.menu.ActionMenuItemView {

    public ActionMenuItemView(Context context) {
        this(context, null);
    }

    public ActionMenuItemView(Context context, AttributeSet attrs) {
        super(context, attrs, R.attr.actionButtonStyle);
    }

    @Override
    public void initialize(MenuItemImpl itemData, int menuType) {
        super.initialize(itemData, menuType);
        setId(itemData.getItemId());
    }
}
