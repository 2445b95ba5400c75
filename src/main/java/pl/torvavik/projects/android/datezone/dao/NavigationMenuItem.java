package pl.torvavik.projects.android.datezone.dao;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import pl.torvavik.base.android.fragments.NavigationFragment;
import pl.torvavik.base.android.utils.views.UtilsViewsBase;

/**
 * An entry of a navigation drawer or of an action view: its id, label and icon (a resource, or a
 * drawable set later, e.g. an animation), badges, whether it is shown and enabled, and either the
 * navigation fragment it opens or the menu resource it stands for. Entries of components the
 * settings disable are not shown (VisibleFlag.INVISIBLE); setDisableButVisible shows an entry
 * that can't be picked.
 */
public class NavigationMenuItem {

    private final Context _context;
    private final int _itemId;
    private final String _initialLabel;
    private final int _initialIconResId;
    private final NavigationFragment _navigationFragment;
    private final int _menuResId;
    private final boolean _isMenu;
    private final int _visibleFlag;

    private String _label;
    private int _iconResId;
    private Drawable _drawable;
    private boolean _enabled = true;
    private boolean _disableButVisible;
    private CharSequence _iconBadgeText;
    private int _badgeResId;
    private CharSequence _badgeText;
    private boolean _enabledAfterExAction;
    private boolean _closeViewAfterExAction;

    private NavigationMenuItem(Context context, int itemId, String label, int iconResId,
                               NavigationFragment navigationFragment, int menuResId, boolean isMenu,
                               int visibleFlag) {
        _context = context;
        _itemId = itemId;
        _initialLabel = label;
        _label = label;
        _initialIconResId = iconResId;
        _iconResId = iconResId;
        _navigationFragment = navigationFragment;
        _menuResId = menuResId;
        _isMenu = isMenu;
        _visibleFlag = visibleFlag;
        _enabled = !disabledByVisibility();
    }

    /**
     * An action entry with its id, label and icon.
     */
    public NavigationMenuItem(Context context, int itemId, String label, int iconResId) {
        this(context, itemId, label, iconResId, null, 0, false, VisibleFlag.VISIBLE);
    }

    /**
     * An action entry with its id, label (a string resource) and icon.
     */
    public NavigationMenuItem(Context context, int itemId, int labelResId, int iconResId) {
        this(context, itemId, context.getString(labelResId), iconResId);
    }

    /**
     * An action entry with a label and icon only; its id is generated.
     */
    public NavigationMenuItem(Context context, String label, int iconResId) {
        this(context, UtilsViewsBase.generateViewId(), label, iconResId, null, 0, false, VisibleFlag.VISIBLE);
    }

    /**
     * An entry standing for a menu resource (its id is the menu resource id).
     *
     * @param isMenu true when the entry opens the menu
     */
    public NavigationMenuItem(Context context, int menuResId, boolean isMenu, String label, int iconResId) {
        this(context, menuResId, label, iconResId, null, menuResId, isMenu, VisibleFlag.VISIBLE);
    }

    /**
     * A drawer entry opening the navigation fragment, labelled with the fragment's title.
     */
    public NavigationMenuItem(Context context, int itemId, NavigationFragment navigationFragment,
                              int iconResId, int visibleFlag) {
        this(context, itemId, navigationFragment.getTitle(context), iconResId, navigationFragment, 0, false, visibleFlag);
    }

    /**
     * A drawer entry opening the navigation fragment; its id is generated.
     */
    public NavigationMenuItem(Context context, NavigationFragment navigationFragment,
                              int iconResId, int visibleFlag) {
        this(context, UtilsViewsBase.generateViewId(), navigationFragment, iconResId, visibleFlag);
    }

    public NavigationMenuItem(Context context, NavigationFragment navigationFragment, int iconResId) {
        this(context, navigationFragment, iconResId, VisibleFlag.VISIBLE);
    }

    public int getItemId() {
        return _itemId;
    }

    public String getLabel() {
        return _label;
    }

    public void setMenuLabel(String label) {
        _label = label;
    }

    public NavigationFragment getNavigationFragment() {
        return _navigationFragment;
    }

    public int getMenuResId() {
        return _menuResId;
    }

    public boolean isMenu() {
        return _isMenu;
    }

    /**
     * @return the drawable set with setIcon(Drawable), or null when the icon is a resource
     */
    public Drawable getDrawable() {
        return _drawable;
    }

    public int getIconResId(Context context) {
        return _iconResId;
    }

    public void setIcon(Drawable drawable) {
        _drawable = drawable;
    }

    public void setIcon(int iconResId) {
        _iconResId = iconResId;
        _drawable = iconResId != 0 && _context != null ? ContextCompat.getDrawable(_context, iconResId) : null;
    }

    public boolean isInvisible() {
        return _visibleFlag == VisibleFlag.INVISIBLE && !_disableButVisible;
    }

    /**
     * @return true when the entry can never be picked: it is not shown, or shown disabled
     */
    public boolean disabledByVisibility() {
        return _visibleFlag == VisibleFlag.INVISIBLE || _disableButVisible;
    }

    /**
     * Shows the entry, but it can't be picked.
     */
    public NavigationMenuItem setDisableButVisible() {
        _disableButVisible = true;
        _enabled = false;
        return this;
    }

    public boolean isEnabled() {
        return _enabled;
    }

    public void setEnabled(boolean enabled) {
        _enabled = enabled;
    }

    public NavigationMenuItem setIconBadgeText(CharSequence iconBadgeText) {
        _iconBadgeText = iconBadgeText;
        return this;
    }

    public boolean hasIconBadgeText() {
        return _iconBadgeText != null && _iconBadgeText.length() > 0;
    }

    public CharSequence getIconBadgeText() {
        return _iconBadgeText;
    }

    public NavigationMenuItem setBadgeResId(int badgeResId) {
        _badgeResId = badgeResId;
        return this;
    }

    public boolean hasBadge() {
        return _badgeResId != 0;
    }

    public int getBadgeResId() {
        return _badgeResId;
    }

    public NavigationMenuItem setBadgeText(CharSequence badgeText) {
        _badgeText = badgeText;
        return this;
    }

    public boolean hasBadgeText() {
        return _badgeText != null && _badgeText.length() > 0;
    }

    public CharSequence getBadgeText() {
        return _badgeText;
    }

    /**
     * Whether the entry is enabled again once its action ran.
     */
    public void setEnabledAfterExAction(boolean enabledAfterExAction) {
        _enabledAfterExAction = enabledAfterExAction;
    }

    public boolean isEnabledAfterExAction() {
        return _enabledAfterExAction;
    }

    /**
     * Whether the view holding the entry is closed once its action ran.
     */
    public void setCloseViewAfterExAction(boolean closeViewAfterExAction) {
        _closeViewAfterExAction = closeViewAfterExAction;
    }

    public boolean isCloseViewAfterExAction() {
        return _closeViewAfterExAction;
    }

    /**
     * Back to the label and icon the entry was made with, enabled unless its visibility disables
     * it.
     */
    public void softResetState() {
        _label = _initialLabel;
        _iconResId = _initialIconResId;
        _drawable = null;
        _enabled = !disabledByVisibility();
    }
}
