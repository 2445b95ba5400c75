/*
 * Wraps one MenuItem and forwards every MenuItem call to it, so an entry holds no state of its own
 * and two entries around the same item see each other's changes. The wrapped item comes from one
 * of two constructors: a menu's MenuItemImpl (as MenuBuilder.findItem makes a new entry around it
 * on each lookup) or an ActionMenuItem built from an id for an entry in no menu. Setters return
 * the entry rather than what the wrapped item returns, so chained calls stay on the wrapper.
 * invoke() picks the wrapped item's own invoke by its runtime type.
 */
package pl.torvavik.base.android.widgets.menu;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.view.menu.ActionMenuItem;
import android.support.v7.view.menu.MenuItemImpl;
import android.view.ActionProvider;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

/**
 * A menu entry: an item of a menu as findItem returns it (every call goes to the menu's own item),
 * or an entry of its own made from an id (e.g. an action picked outside a menu).
 * {@link #invoke()} runs it like a tap.
 */
public class MenuEntry implements InvokableMenuItem {

    /**
     * The item every call is forwarded to; only the two constructors set it, so it is always a
     * MenuItemImpl or an ActionMenuItem, which the cast in invoke() relies on.
     */
    @NonNull
    private final MenuItem _item;

    /**
     * @param item an item of a menu
     */
    public MenuEntry(@NonNull MenuItemImpl item) {
        // The menu's item itself is kept, not a copy, so a change made through this entry shows in
        // the menu at once.
        _item = item;
    }

    /**
     * An entry in no menu, with this id (no title, group or order).
     */
    public MenuEntry(@NonNull Context context, int itemId) {
        // Group, category and order are Menu.NONE and the title is null, so getTitle() on such an
        // entry returns null until setTitle is called.
        _item = new ActionMenuItem(context, Menu.NONE, itemId, Menu.NONE, Menu.NONE, null);
    }

    /**
     * The false branch cannot fail its cast, because the final field holds an ActionMenuItem
     * whenever it is not a MenuItemImpl.
     */
    @Override
    public boolean invoke() {
        // an entry of its own runs its click listener or intent; an item of a menu also reaches
        // the menu's callback
        return _item instanceof MenuItemImpl ? ((MenuItemImpl) _item).invoke() : ((ActionMenuItem) _item).invoke();
    }

    @Override
    public int getItemId() {
        return _item.getItemId();
    }

    @Override
    public int getGroupId() {
        return _item.getGroupId();
    }

    @Override
    public int getOrder() {
        return _item.getOrder();
    }

    @Override
    public MenuItem setTitle(CharSequence title) {
        _item.setTitle(title);
        // Returning this instead of the wrapped item's result keeps a chain such as
        // setTitle(...).setIcon(...) on the entry.
        return this;
    }

    @Override
    public MenuItem setTitle(int title) {
        _item.setTitle(title);
        return this;
    }

    @Override
    public CharSequence getTitle() {
        return _item.getTitle();
    }

    @Override
    public MenuItem setTitleCondensed(CharSequence title) {
        _item.setTitleCondensed(title);
        return this;
    }

    @Override
    public CharSequence getTitleCondensed() {
        return _item.getTitleCondensed();
    }

    @Override
    public MenuItem setIcon(Drawable icon) {
        // The drawable goes to the wrapped item as given; for a menu item the menu's views show
        // it.
        _item.setIcon(icon);
        return this;
    }

    @Override
    public MenuItem setIcon(int iconRes) {
        _item.setIcon(iconRes);
        return this;
    }

    @Override
    public Drawable getIcon() {
        return _item.getIcon();
    }

    @Override
    public MenuItem setIntent(Intent intent) {
        // invoke() falls back to this intent when neither the click listener nor the menu's
        // callback handles the item.
        _item.setIntent(intent);
        return this;
    }

    @Override
    public Intent getIntent() {
        return _item.getIntent();
    }

    @Override
    public MenuItem setShortcut(char numericChar, char alphaChar) {
        _item.setShortcut(numericChar, alphaChar);
        return this;
    }

    @Override
    public MenuItem setNumericShortcut(char numericChar) {
        _item.setNumericShortcut(numericChar);
        return this;
    }

    @Override
    public char getNumericShortcut() {
        return _item.getNumericShortcut();
    }

    @Override
    public MenuItem setAlphabeticShortcut(char alphaChar) {
        _item.setAlphabeticShortcut(alphaChar);
        return this;
    }

    @Override
    public char getAlphabeticShortcut() {
        return _item.getAlphabeticShortcut();
    }

    @Override
    public MenuItem setCheckable(boolean checkable) {
        _item.setCheckable(checkable);
        return this;
    }

    @Override
    public boolean isCheckable() {
        return _item.isCheckable();
    }

    @Override
    public MenuItem setChecked(boolean checked) {
        _item.setChecked(checked);
        return this;
    }

    @Override
    public boolean isChecked() {
        return _item.isChecked();
    }

    @Override
    public MenuItem setVisible(boolean visible) {
        _item.setVisible(visible);
        return this;
    }

    @Override
    public boolean isVisible() {
        return _item.isVisible();
    }

    @Override
    public MenuItem setEnabled(boolean enabled) {
        _item.setEnabled(enabled);
        return this;
    }

    @Override
    public boolean isEnabled() {
        return _item.isEnabled();
    }

    @Override
    public boolean hasSubMenu() {
        return _item.hasSubMenu();
    }

    @Override
    public SubMenu getSubMenu() {
        // The sub-menu is returned as the wrapped item gives it, not wrapped in entries.
        return _item.getSubMenu();
    }

    @Override
    public MenuItem setOnMenuItemClickListener(OnMenuItemClickListener menuItemClickListener) {
        // The listener is stored on the wrapped item, which is what lets invoke() call it before
        // anything else.
        _item.setOnMenuItemClickListener(menuItemClickListener);
        return this;
    }

    @Override
    public ContextMenu.ContextMenuInfo getMenuInfo() {
        return _item.getMenuInfo();
    }

    @Override
    public void setShowAsAction(int actionEnum) {
        // MenuItem declares this method void, so unlike the other setters nothing can be chained
        // from it; use setShowAsActionFlags to chain.
        _item.setShowAsAction(actionEnum);
    }

    @Override
    public MenuItem setShowAsActionFlags(int actionEnum) {
        _item.setShowAsActionFlags(actionEnum);
        return this;
    }

    @Override
    public MenuItem setActionView(View view) {
        _item.setActionView(view);
        return this;
    }

    @Override
    public MenuItem setActionView(int resId) {
        _item.setActionView(resId);
        return this;
    }

    @Override
    public View getActionView() {
        return _item.getActionView();
    }

    @Override
    public MenuItem setActionProvider(ActionProvider actionProvider) {
        _item.setActionProvider(actionProvider);
        return this;
    }

    @Override
    public ActionProvider getActionProvider() {
        return _item.getActionProvider();
    }

    @Override
    public boolean expandActionView() {
        return _item.expandActionView();
    }

    @Override
    public boolean collapseActionView() {
        return _item.collapseActionView();
    }

    @Override
    public boolean isActionViewExpanded() {
        return _item.isActionViewExpanded();
    }

    @Override
    public MenuItem setOnActionExpandListener(OnActionExpandListener listener) {
        _item.setOnActionExpandListener(listener);
        return this;
    }

    @Override
    public String toString() {
        // Printing an entry gives the same text as printing the wrapped item, so logs do not show
        // the wrapper.
        return _item.toString();
    }
}
