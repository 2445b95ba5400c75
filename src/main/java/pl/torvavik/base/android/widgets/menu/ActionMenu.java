package pl.torvavik.base.android.widgets.menu;

/**
 * The action bar's menu under the name fragments test for; the same menu as {@link ExtendedMenu}.
 */
public interface ActionMenu extends ExtendedMenu {
}
