package pl.torvavik.base.android.widgets;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.view.menu.MenuItemImpl;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.TextView;

import pl.torvavik.base.android.widgets.menu.MenuEntry;
import pl.torvavik.base.android.widgets.menu.ToolbarMenu;
import pl.torvavik.base.android.widgets.menu.actionmenu.ActionMenuView;
import pl.torvavik.base.common.utils.reflections.ReflectionsBase;
import pl.torvavik.os.android.activities.IActivityLayout;
import pl.torvavik.os.android.activities.UtilsActivities;
import pl.torvavik.projects.android.datezone.uncleaned.listeners.StateLogoSlidingContentDrawerListener;

/**
 * The app's toolbar (the support library's toolbar). Its menu is handed out as a {@link ToolbarMenu},
 * with the project's add(id, title, icon, showAsAction); item taps go to
 * the listener set with {@link #setOnMenuItemClickListener(ActionMenuView.OnMenuItemClickListener)}
 * (the action bar over this toolbar sets one that forwards to the activity). Title and subtitle may
 * be given a line count and a text size that stay in force for every later title.
 */
public class Toolbar extends android.support.v7.widget.Toolbar {

    /**
     * No line count or size requested: the toolbar's single line and text appearance stay.
     */
    private static final int NOT_SET = -1;

    @Nullable
    private ToolbarMenu _menu;
    @Nullable
    private ActionMenuView.OnMenuItemClickListener _menuItemClickListener;
    @Nullable
    private OnMenuItemClickListener _supportMenuItemClickListener;

    private int _titleLines = NOT_SET;
    private float _titleSize = NOT_SET;
    private int _subTitleLines = NOT_SET;
    private float _subTitleSize = NOT_SET;
    // no initialiser: the super constructor may set a title before field initialisers run
    private boolean _constructed;

    public Toolbar(Context context) {
        this(context, null);
    }

    public Toolbar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, android.support.v7.appcompat.R.attr.toolbarStyle);
    }

    public Toolbar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        _constructed = true;
        // item taps on the support toolbar's menu go to the listeners set here
        super.setOnMenuItemClickListener(new OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return dispatchMenuItemClick(item);
            }
        });
    }

    /**
     * @return the toolbar's menu as a {@link ToolbarMenu} (made on first use)
     */
    @Override
    public ToolbarMenu getMenu() {
        if (_menu == null) {
            _menu = new ToolbarMenuWrapper(super.getMenu());
        }
        return _menu;
    }

    /**
     * @param listener receives the taps on the menu's items
     */
    public void setOnMenuItemClickListener(@Nullable ActionMenuView.OnMenuItemClickListener listener) {
        _menuItemClickListener = listener;
    }

    @Override
    public void setOnMenuItemClickListener(@Nullable OnMenuItemClickListener listener) {
        _supportMenuItemClickListener = listener;
    }

    private boolean dispatchMenuItemClick(MenuItem item) {
        boolean handled = false;
        if (_menuItemClickListener != null) {
            handled = _menuItemClickListener.onMenuItemClick(item);
        }
        if (!handled && _supportMenuItemClickListener != null) {
            handled = _supportMenuItemClickListener.onMenuItemClick(item);
        }
        return handled;
    }

    /**
     * Sets the navigation icon from a resource.
     *
     * @param resId  the icon
     * @param mutate true gives the icon its own drawable state, so alpha or tint set on it here do
     *               not reach other users of the same resource
     */
    public void setNavigationIcon(@DrawableRes int resId, boolean mutate) {
        Drawable icon = ContextCompat.getDrawable(getContext(), resId);
        if (mutate && icon != null) {
            icon = icon.mutate();
        }
        setNavigationIcon(icon);
    }

    /**
     * Shows the drawer's closed/opened logos as this toolbar's navigation icon (closed at first);
     * a tap on it opens or closes the screen's navigation drawer.
     *
     * @param drawerListener the drawer listener that swaps the logos
     * @param states         logo resources in order {closed, opened}
     */
    public void bindWithDrawer(StateLogoSlidingContentDrawerListener drawerListener, int[] states) {
        drawerListener.setLogoDrawableStates(this, states, StateLogoSlidingContentDrawerListener.STATE_CLOSED);
        setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UtilsActivities.flipDrawerState(v, IActivityLayout.ListViewId, IActivityLayout.NavViewId, false);
            }
        });
    }

    /**
     * Lets the title wrap over up to maxLines lines at the given size (in dip), for this and every
     * later title.
     */
    public void setMultilineTitle(int maxLines, float textSize) {
        _titleLines = maxLines;
        _titleSize = textSize;
        applyTextStyle("mTitleTextView", _titleLines, _titleSize);
    }

    /**
     * Lets the subtitle wrap over up to maxLines lines at the given size (in dip), for this and
     * every later subtitle.
     */
    public void setMultilineSubTitle(int maxLines, float textSize) {
        _subTitleLines = maxLines;
        _subTitleSize = textSize;
        applyTextStyle("mSubtitleTextView", _subTitleLines, _subTitleSize);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        applyTextStyle("mTitleTextView", _titleLines, _titleSize);
    }

    @Override
    public void setSubtitle(CharSequence subtitle) {
        super.setSubtitle(subtitle);
        applyTextStyle("mSubtitleTextView", _subTitleLines, _subTitleSize);
    }

    /**
     * @return the title's text view, or null before a title was first set
     */
    @Nullable
    public TextView getTitleTextView() {
        return ReflectionsBase.get(this, "mTitleTextView");
    }

    /**
     * @return the subtitle's text view, or null before a subtitle was first set
     */
    @Nullable
    public TextView getSubtitleTextView() {
        return ReflectionsBase.get(this, "mSubtitleTextView");
    }

    private void applyTextStyle(String textViewField, int maxLines, float textSize) {
        // the support toolbar makes its title views on the first non-empty title
        TextView textView = ReflectionsBase.get(this, textViewField);
        if (textView != null && _constructed) {
            if (maxLines != NOT_SET) {
                textView.setSingleLine(maxLines == 1);
                textView.setMaxLines(maxLines);
                textView.setEllipsize(TextUtils.TruncateAt.END);
            }
            if (textSize != NOT_SET) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
            }
        }
    }

    /**
     * The support toolbar's menu under the project's menu type: every call goes to that menu;
     * items are looked up as {@link MenuEntry}.
     */
    private static final class ToolbarMenuWrapper implements ToolbarMenu {

        private final Menu _menu;

        ToolbarMenuWrapper(Menu menu) {
            _menu = menu;
        }

        @Override
        public MenuItem add(int id, String title, @DrawableRes int iconResId, boolean showAsAction) {
            MenuItem item = _menu.add(Menu.NONE, id, Menu.NONE, title);
            item.setIcon(iconResId);
            item.setShowAsAction(showAsAction ? MenuItem.SHOW_AS_ACTION_ALWAYS : MenuItem.SHOW_AS_ACTION_NEVER);
            return item;
        }

        @Override
        public MenuItem add(CharSequence title) {
            return _menu.add(title);
        }

        @Override
        public MenuItem add(int titleRes) {
            return _menu.add(titleRes);
        }

        @Override
        public MenuItem add(int groupId, int itemId, int order, CharSequence title) {
            return _menu.add(groupId, itemId, order, title);
        }

        @Override
        public MenuItem add(int groupId, int itemId, int order, int titleRes) {
            return _menu.add(groupId, itemId, order, titleRes);
        }

        @Override
        public SubMenu addSubMenu(CharSequence title) {
            return _menu.addSubMenu(title);
        }

        @Override
        public SubMenu addSubMenu(int titleRes) {
            return _menu.addSubMenu(titleRes);
        }

        @Override
        public SubMenu addSubMenu(int groupId, int itemId, int order, CharSequence title) {
            return _menu.addSubMenu(groupId, itemId, order, title);
        }

        @Override
        public SubMenu addSubMenu(int groupId, int itemId, int order, int titleRes) {
            return _menu.addSubMenu(groupId, itemId, order, titleRes);
        }

        @Override
        public int addIntentOptions(int groupId, int itemId, int order, ComponentName caller, Intent[] specifics,
                                    Intent intent, int flags, MenuItem[] outSpecificItems) {
            return _menu.addIntentOptions(groupId, itemId, order, caller, specifics, intent, flags, outSpecificItems);
        }

        @Override
        public void removeItem(int id) {
            _menu.removeItem(id);
        }

        @Override
        public void removeGroup(int groupId) {
            _menu.removeGroup(groupId);
        }

        @Override
        public void clear() {
            _menu.clear();
        }

        @Override
        public void setGroupCheckable(int group, boolean checkable, boolean exclusive) {
            _menu.setGroupCheckable(group, checkable, exclusive);
        }

        @Override
        public void setGroupVisible(int group, boolean visible) {
            _menu.setGroupVisible(group, visible);
        }

        @Override
        public void setGroupEnabled(int group, boolean enabled) {
            _menu.setGroupEnabled(group, enabled);
        }

        @Override
        public boolean hasVisibleItems() {
            return _menu.hasVisibleItems();
        }

        @Override
        public MenuEntry findItem(int id) {
            MenuItem item = _menu.findItem(id);
            return item != null ? new MenuEntry((MenuItemImpl) item) : null;
        }

        @Override
        public int size() {
            return _menu.size();
        }

        @Override
        public MenuItem getItem(int index) {
            return _menu.getItem(index);
        }

        @Override
        public void close() {
            _menu.close();
        }

        @Override
        public boolean performShortcut(int keyCode, KeyEvent event, int flags) {
            return _menu.performShortcut(keyCode, event, flags);
        }

        @Override
        public boolean isShortcutKey(int keyCode, KeyEvent event) {
            return _menu.isShortcutKey(keyCode, event);
        }

        @Override
        public boolean performIdentifierAction(int id, int flags) {
            return _menu.performIdentifierAction(id, flags);
        }

        @Override
        public void setQwertyMode(boolean isQwerty) {
            _menu.setQwertyMode(isQwerty);
        }
    }
}
