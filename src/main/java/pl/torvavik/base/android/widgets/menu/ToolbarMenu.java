package pl.torvavik.base.android.widgets.menu;

/**
 * The menu a {@link pl.torvavik.base.android.widgets.Toolbar} holds. It is both an
 * {@link ExtendedMenu} and an {@link ActionMenu}, so whichever name a screen tests for matches the
 * menu handed to onCreateOptionsMenu.
 */
public interface ToolbarMenu extends ActionMenu {
}
