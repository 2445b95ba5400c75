/*
 * Adapts a Toolbar to the platform ActionBar API. The constructor routes the toolbar's menu item
 * taps and its navigation button to the window callback's onMenuItemSelected under
 * FEATURE_OPTIONS_PANEL, the navigation button always reporting one fixed home item. Menu
 * rebuilding is deferred: invalidateOptionsMenu drops any pending rebuild and posts
 * _menuInvalidator for the toolbar's next animation frame, so several invalidations in one frame
 * rebuild once, and onDestroy cancels a pending one. Title, subtitle, icon, logo, up indicator and
 * custom view are kept in fields and pushed to the toolbar only while the matching display option
 * bits allow; setDisplayOptions re-applies just the parts whose bits changed.
 */
package pl.torvavik.base.android.widgets.toolbar;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.appcompat.R;
import android.support.v7.view.menu.ActionMenuItem;
import android.util.TypedValue;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pl.torvavik.base.android.widgets.Toolbar;
import pl.torvavik.base.android.widgets.menu.actionmenu.ActionMenuView;

/**
 * The activity's action bar when its {@link Toolbar} stands in for it (what
 * AppBaseActivity.setToolbar makes). Title, subtitle, icons and display options go to the toolbar;
 * the options menu lives in the toolbar's menu and is filled, prepared and clicked through the
 * window callback (the activity), as the window does it for a built-in action bar; the navigation
 * button reports the home item (android.R.id.home). Tabs and list navigation are not available on
 * a toolbar.
 */
public class ToolbarActionBar extends ActionBar {

    /**
     * Every visible change ends up on this toolbar; the fields below only remember values while
     * their display option hides them.
     */
    @NonNull
    private final Toolbar _toolbar;
    /**
     * Creates and prepares the options menu and receives every item selection, the home item
     * included.
     */
    @NonNull
    private final Window.Callback _windowCallback;
    /**
     * Made once with id android.R.id.home and the window title as its title; setTitle does not
     * update it, so its title stays the one passed to the constructor.
     */
    @NonNull
    private final MenuItem _homeItem;
    /**
     * A plain list: adding the same listener twice makes it hear each change twice, and remove
     * drops one occurrence.
     */
    private final List<OnMenuVisibilityListener> _menuVisibilityListeners = new ArrayList<>();

    /**
     * Bit set of ActionBar DISPLAY_* flags; starts as SHOW_TITLE | SHOW_HOME, so the up arrow and
     * custom view are off until enabled.
     */
    private int _displayOptions;
    /**
     * Set by setTitle and never cleared, after which setWindowTitle no longer changes anything.
     */
    private boolean _titleSet;
    /**
     * Remembered even while the title is hidden, so turning DISPLAY_SHOW_TITLE back on restores
     * it.
     */
    private CharSequence _title;
    private CharSequence _subtitle;
    /**
     * Remembered whether or not it is shown; it is a child of the toolbar exactly while
     * DISPLAY_SHOW_CUSTOM is set, which setCustomView and setDisplayOptions both keep true.
     */
    @Nullable
    private View _customView;
    @Nullable
    private Drawable _icon;
    @Nullable
    private Drawable _logo;
    /**
     * Null means the default back arrow is used when home-as-up is on.
     */
    @Nullable
    private Drawable _homeAsUpIndicator;
    /**
     * Starts false, so a first dispatch of false notifies no listener.
     */
    private boolean _lastMenuVisibility;

    /**
     * One instance for the life of the bar, so removeCallbacks can find and cancel a pending
     * rebuild.
     */
    private final Runnable _menuInvalidator = new Runnable() {
        @Override
        public void run() {
            populateOptionsMenu();
        }
    };

    /**
     * @param toolbar        the toolbar standing in for the action bar
     * @param title          the window title shown until a title is set
     * @param windowCallback the activity: it creates, prepares and handles the options menu
     */
    public ToolbarActionBar(@NonNull Toolbar toolbar, CharSequence title, @NonNull Window.Callback windowCallback) {
        _toolbar = toolbar;
        _windowCallback = windowCallback;
        _title = toolbar.getTitle();
        // Kept from the toolbar so hiding and showing the title restores the subtitle it already
        // had; the title taken from the toolbar is replaced by the window title below.
        _subtitle = toolbar.getSubtitle();
        _homeItem = new ActionMenuItem(toolbar.getContext(), 0, android.R.id.home, 0, 0, title);
        // The constructor does not call updateLogo or updateNavigationIcon, so the toolbar keeps
        // its current logo and navigation icon until an icon, logo or option change.
        _displayOptions = DISPLAY_SHOW_TITLE | DISPLAY_SHOW_HOME;
        toolbar.setOnMenuItemClickListener(new ActionMenuView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The callback's result goes back to the toolbar as whether the tap was handled.
                return _windowCallback.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
            }
        });
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback's result is dropped; a navigation tap has nothing to report it to.
                _windowCallback.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, _homeItem);
            }
        });
        // _titleSet is still false here, so the window title shows; a later setTitle replaces it.
        setWindowTitle(title);
        // the activity's options menu is put on the toolbar once the activity is up
        invalidateOptionsMenu();
    }

    /**
     * @return the toolbar this action bar shows on
     */
    @NonNull
    public Toolbar getToolBarWrapper() {
        return _toolbar;
    }

    // region project sizing and colours

    /**
     * @param unit a TypedValue.COMPLEX_UNIT_* unit
     */
    public void setTitleSize(int unit, float size) {
        // Without a title view the size is not applied at all, so set the title first, as
        // setSizedTitle does.
        TextView titleView = _toolbar.getTitleTextView();
        if (titleView != null) {
            titleView.setTextSize(unit, size);
        }
    }

    /**
     * @param unit a TypedValue.COMPLEX_UNIT_* unit
     */
    public void setSubtitleSize(int unit, float size) {
        TextView subtitleView = _toolbar.getSubtitleTextView();
        if (subtitleView != null) {
            subtitleView.setTextSize(unit, size);
        }
    }

    public void setTitleColor(int color) {
        _toolbar.setTitleTextColor(color);
    }

    public void setSubtitleColor(int color) {
        _toolbar.setSubtitleTextColor(color);
    }

    /**
     * Sets the title with its text size in dip.
     */
    public void setSizedTitle(CharSequence title, long sizeDip) {
        setTitle(title);
        // The long size widens to float; 18 becomes 18.0 dip.
        setTitleSize(TypedValue.COMPLEX_UNIT_DIP, sizeDip);
    }

    /**
     * Sets the subtitle with its text size in dip.
     */
    public void setSizedSubTitle(CharSequence subtitle, long sizeDip) {
        setSubtitle(subtitle);
        setSubtitleSize(TypedValue.COMPLEX_UNIT_DIP, sizeDip);
    }

    /**
     * Sets a subtitle that wraps over up to maxLines lines, text size in dip.
     */
    public void setSizedSubTitleMultiline(CharSequence subtitle, int maxLines, long sizeDip) {
        // The toolbar is set up for several lines before the subtitle text goes in.
        _toolbar.setMultilineSubTitle(maxLines, sizeDip);
        setSubtitle(subtitle);
    }

    /**
     * Sets a subtitle of up to two lines, text size in dip.
     */
    public void setSizedSubTitle2Lines(CharSequence subtitle, long sizeDip) {
        setSizedSubTitleMultiline(subtitle, 2, sizeDip);
    }

    // endregion

    // region options menu

    @Override
    public boolean invalidateOptionsMenu() {
        // Dropping a pending run first means invalidating twice in one frame, as after two quick
        // changes, fills the menu only once.
        _toolbar.removeCallbacks(_menuInvalidator);
        ViewCompat.postOnAnimation(_toolbar, _menuInvalidator);
        return true;
    }

    /**
     * Fills the toolbar's menu from the activity: cleared, created, then prepared; a menu the
     * activity does not create or prepare stays empty.
     */
    void populateOptionsMenu() {
        // The menu is cleared first so a rebuild does not add the activity's items a second time.
        Menu menu = _toolbar.getMenu();
        menu.clear();
        // Short-circuit: prepare is not called when create returns false; either false clears
        // whatever was added so far.
        if (!_windowCallback.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu)
                || !_windowCallback.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu)) {
            menu.clear();
        }
    }

    @Override
    public boolean openOptionsMenu() {
        return _toolbar.showOverflowMenu();
    }

    @Override
    public boolean closeOptionsMenu() {
        return _toolbar.hideOverflowMenu();
    }

    @Override
    public boolean onMenuKeyEvent(KeyEvent event) {
        // The menu opens on key up, yet true is returned for down and up alike, so the menu key
        // never reaches anything else.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            openOptionsMenu();
        }
        return true;
    }

    @Override
    public boolean onKeyShortcut(int keyCode, KeyEvent event) {
        Menu menu = _toolbar.getMenu();
        // With no event the virtual keyboard's map is used.
        int deviceId = event != null ? event.getDeviceId() : KeyCharacterMap.VIRTUAL_KEYBOARD;
        KeyCharacterMap keyCharacterMap = KeyCharacterMap.load(deviceId);
        // Numeric keyboards match items by their numeric shortcut; any other type matches by the
        // alphabetic one.
        menu.setQwertyMode(keyCharacterMap.getKeyboardType() != KeyCharacterMap.NUMERIC);
        return menu.performShortcut(keyCode, event, 0);
    }

    @Override
    public boolean collapseActionView() {
        // True only when an expanded action view was actually collapsed.
        if (_toolbar.hasExpandedActionView()) {
            _toolbar.collapseActionView();
            return true;
        }
        return false;
    }

    @Override
    public void addOnMenuVisibilityListener(OnMenuVisibilityListener listener) {
        _menuVisibilityListeners.add(listener);
    }

    @Override
    public void removeOnMenuVisibilityListener(OnMenuVisibilityListener listener) {
        _menuVisibilityListeners.remove(listener);
    }

    @Override
    public void dispatchMenuVisibilityChanged(boolean isVisible) {
        // Listeners hear only changes: two dispatches of true in a row notify once.
        if (isVisible != _lastMenuVisibility) {
            _lastMenuVisibility = isVisible;
            for (OnMenuVisibilityListener listener : _menuVisibilityListeners) {
                listener.onMenuVisibilityChanged(isVisible);
            }
        }
    }

    // endregion

    // region title, icons, custom view

    @Override
    public void setWindowTitle(CharSequence title) {
        // the window title shows only until the activity sets a title of its own
        if (!_titleSet) {
            applyTitle(title);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // Marked before applying, so window titles set later are ignored.
        _titleSet = true;
        applyTitle(title);
    }

    @Override
    public void setTitle(int resId) {
        // Resource id 0 clears the title instead of looking up a string.
        setTitle(resId != 0 ? _toolbar.getContext().getText(resId) : null);
    }

    private void applyTitle(CharSequence title) {
        _title = title;
        // With the title hidden the value is only remembered and shown once DISPLAY_SHOW_TITLE is
        // turned on.
        if ((_displayOptions & DISPLAY_SHOW_TITLE) != 0) {
            _toolbar.setTitle(title);
        }
    }

    @Override
    public CharSequence getTitle() {
        return _title;
    }

    @Override
    public void setSubtitle(CharSequence subtitle) {
        _subtitle = subtitle;
        if ((_displayOptions & DISPLAY_SHOW_TITLE) != 0) {
            _toolbar.setSubtitle(subtitle);
        }
    }

    @Override
    public void setSubtitle(int resId) {
        setSubtitle(resId != 0 ? _toolbar.getContext().getText(resId) : null);
    }

    @Override
    public CharSequence getSubtitle() {
        return _subtitle;
    }

    @Override
    public boolean isTitleTruncated() {
        return _toolbar.isTitleTruncated();
    }

    @Override
    public void setIcon(int resId) {
        // Resource id 0 clears the icon; the same rule holds for setLogo and setHomeAsUpIndicator.
        setIcon(resId != 0 ? ContextCompat.getDrawable(_toolbar.getContext(), resId) : null);
    }

    @Override
    public void setIcon(Drawable icon) {
        _icon = icon;
        updateLogo();
    }

    @Override
    public void setLogo(int resId) {
        setLogo(resId != 0 ? ContextCompat.getDrawable(_toolbar.getContext(), resId) : null);
    }

    @Override
    public void setLogo(Drawable logo) {
        _logo = logo;
        updateLogo();
    }

    /**
     * The toolbar shows the logo (or, without one, the icon) when home is shown.
     */
    private void updateLogo() {
        // Example: with SHOW_HOME and USE_LOGO set and no logo, the icon shows; with SHOW_HOME off
        // the toolbar logo is cleared whatever was set.
        Drawable logo = null;
        if ((_displayOptions & DISPLAY_SHOW_HOME) != 0) {
            if ((_displayOptions & DISPLAY_USE_LOGO) != 0) {
                logo = _logo != null ? _logo : _icon;
            } else {
                logo = _icon;
            }
        }
        _toolbar.setLogo(logo);
    }

    @Override
    public void setHomeAsUpIndicator(Drawable indicator) {
        _homeAsUpIndicator = indicator;
        updateNavigationIcon();
    }

    @Override
    public void setHomeAsUpIndicator(int resId) {
        setHomeAsUpIndicator(resId != 0 ? ContextCompat.getDrawable(_toolbar.getContext(), resId) : null);
    }

    @Override
    public void setHomeActionContentDescription(CharSequence description) {
        _toolbar.setNavigationContentDescription(description);
    }

    @Override
    public void setHomeActionContentDescription(int resId) {
        _toolbar.setNavigationContentDescription(resId);
    }

    @Override
    public void setHomeButtonEnabled(boolean enabled) {
        // the toolbar's navigation button is always clickable
    }

    private void updateNavigationIcon() {
        if ((_displayOptions & DISPLAY_HOME_AS_UP) != 0) {
            // With no indicator of its own the appcompat back arrow is used.
            Drawable indicator = _homeAsUpIndicator != null ? _homeAsUpIndicator
                    : ContextCompat.getDrawable(_toolbar.getContext(), R.drawable.abc_ic_ab_back_material);
            _toolbar.setNavigationIcon(indicator);
        } else {
            _toolbar.setNavigationIcon((Drawable) null);
        }
    }

    @Override
    public void setCustomView(View view) {
        // A view added without parameters fills the toolbar in both directions.
        setCustomView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setCustomView(View view, LayoutParams layoutParams) {
        if (view != null) {
            // Parameters are set before the view can be added, so it is laid out with them.
            view.setLayoutParams(layoutParams);
        }
        // The old view is removed only when it was added, that is while DISPLAY_SHOW_CUSTOM is
        // set.
        if (_customView != null && (_displayOptions & DISPLAY_SHOW_CUSTOM) != 0) {
            _toolbar.removeView(_customView);
        }
        _customView = view;
        if (view != null && (_displayOptions & DISPLAY_SHOW_CUSTOM) != 0) {
            _toolbar.addView(view);
        }
    }

    @Override
    public void setCustomView(int resId) {
        // Inflated against the toolbar without attaching, then added through setCustomView, which
        // replaces its layout parameters with MATCH_PARENT ones.
        View view = LayoutInflater.from(getThemedContext()).inflate(resId, _toolbar, false);
        setCustomView(view);
    }

    @Override
    public View getCustomView() {
        return _customView;
    }

    @Override
    public void setBackgroundDrawable(Drawable drawable) {
        _toolbar.setBackground(drawable);
    }

    @Override
    public void setElevation(float elevation) {
        ViewCompat.setElevation(_toolbar, elevation);
    }

    @Override
    public float getElevation() {
        return ViewCompat.getElevation(_toolbar);
    }

    @Override
    public Context getThemedContext() {
        return _toolbar.getContext();
    }

    // endregion

    // region display options

    @Override
    public void setDisplayOptions(int options) {
        // A mask of all bits makes the given options replace every current one.
        setDisplayOptions(options, 0xffffffff);
    }

    @Override
    public void setDisplayOptions(int options, int mask) {
        int oldOptions = _displayOptions;
        // Only masked bits change. Example: options SHOW_TITLE | SHOW_HOME (0x0A), then
        // setDisplayHomeAsUpEnabled(true) passes 0x04 with mask 0x04: (0x04) | (0x0A & ~0x04) =
        // 0x0E, changed = 0x04, so only the navigation icon is updated.
        _displayOptions = (options & mask) | (oldOptions & ~mask);
        int changed = oldOptions ^ _displayOptions;
        if ((changed & DISPLAY_HOME_AS_UP) != 0) {
            updateNavigationIcon();
        }
        if ((changed & (DISPLAY_SHOW_HOME | DISPLAY_USE_LOGO)) != 0) {
            updateLogo();
        }
        if ((changed & DISPLAY_SHOW_TITLE) != 0) {
            if ((_displayOptions & DISPLAY_SHOW_TITLE) != 0) {
                _toolbar.setTitle(_title);
                _toolbar.setSubtitle(_subtitle);
            } else {
                _toolbar.setTitle(null);
                _toolbar.setSubtitle(null);
            }
        }
        // With no custom view a change of this bit is only recorded; a view set later is added if
        // the bit is on then.
        if ((changed & DISPLAY_SHOW_CUSTOM) != 0 && _customView != null) {
            if ((_displayOptions & DISPLAY_SHOW_CUSTOM) != 0) {
                _toolbar.addView(_customView);
            } else {
                _toolbar.removeView(_customView);
            }
        }
    }

    @Override
    public int getDisplayOptions() {
        return _displayOptions;
    }

    @Override
    public void setDisplayUseLogoEnabled(boolean useLogo) {
        setDisplayOptions(useLogo ? DISPLAY_USE_LOGO : 0, DISPLAY_USE_LOGO);
    }

    @Override
    public void setDisplayShowHomeEnabled(boolean showHome) {
        setDisplayOptions(showHome ? DISPLAY_SHOW_HOME : 0, DISPLAY_SHOW_HOME);
    }

    @Override
    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        setDisplayOptions(showHomeAsUp ? DISPLAY_HOME_AS_UP : 0, DISPLAY_HOME_AS_UP);
    }

    @Override
    public void setDisplayShowTitleEnabled(boolean showTitle) {
        setDisplayOptions(showTitle ? DISPLAY_SHOW_TITLE : 0, DISPLAY_SHOW_TITLE);
    }

    @Override
    public void setDisplayShowCustomEnabled(boolean showCustom) {
        setDisplayOptions(showCustom ? DISPLAY_SHOW_CUSTOM : 0, DISPLAY_SHOW_CUSTOM);
    }

    // endregion

    // region visibility

    @Override
    public int getHeight() {
        return _toolbar.getHeight();
    }

    @Override
    public void show() {
        // VISIBLE and GONE are the only states set here; isShowing treats INVISIBLE as hidden too.
        _toolbar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hide() {
        // GONE rather than INVISIBLE, so the toolbar takes no room in the layout.
        _toolbar.setVisibility(View.GONE);
    }

    @Override
    public boolean isShowing() {
        return _toolbar.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onDestroy() {
        // Stops a posted menu rebuild from running after the activity is gone.
        _toolbar.removeCallbacks(_menuInvalidator);
    }

    // endregion

    // region navigation modes: a toolbar has only the standard one

    @Override
    public int getNavigationMode() {
        return NAVIGATION_MODE_STANDARD;
    }

    @Override
    public void setNavigationMode(int mode) {
        // Only the standard mode is accepted, and it is already in force, so there is nothing to
        // store.
        if (mode != NAVIGATION_MODE_STANDARD) {
            throw new IllegalArgumentException("Tabs and list navigation are not supported in toolbar action bars");
        }
    }

    @Override
    public void setListNavigationCallbacks(SpinnerAdapter adapter, OnNavigationListener callback) {
        throw new UnsupportedOperationException("List navigation is not supported in toolbar action bars");
    }

    @Override
    public void setSelectedNavigationItem(int position) {
        throw new UnsupportedOperationException("Navigation items are not supported in toolbar action bars");
    }

    @Override
    public int getSelectedNavigationIndex() {
        // -1 means no item is selected, matching a navigation item count of 0.
        return -1;
    }

    @Override
    public int getNavigationItemCount() {
        return 0;
    }

    @Override
    public Tab newTab() {
        throw new UnsupportedOperationException("Tabs are not supported in toolbar action bars");
    }

    @Override
    public void addTab(Tab tab) {
        throw new UnsupportedOperationException("Tabs are not supported in toolbar action bars");
    }

    @Override
    public void addTab(Tab tab, boolean setSelected) {
        throw new UnsupportedOperationException("Tabs are not supported in toolbar action bars");
    }

    @Override
    public void addTab(Tab tab, int position) {
        throw new UnsupportedOperationException("Tabs are not supported in toolbar action bars");
    }

    @Override
    public void addTab(Tab tab, int position, boolean setSelected) {
        throw new UnsupportedOperationException("Tabs are not supported in toolbar action bars");
    }

    @Override
    public void removeTab(Tab tab) {
        throw new UnsupportedOperationException("Tabs are not supported in toolbar action bars");
    }

    @Override
    public void removeTabAt(int position) {
        throw new UnsupportedOperationException("Tabs are not supported in toolbar action bars");
    }

    @Override
    public void removeAllTabs() {
        throw new UnsupportedOperationException("Tabs are not supported in toolbar action bars");
    }

    @Override
    public void selectTab(Tab tab) {
        throw new UnsupportedOperationException("Tabs are not supported in toolbar action bars");
    }

    @Override
    public Tab getSelectedTab() {
        // The tab count reports 0, while getters that would return a Tab throw instead.
        throw new UnsupportedOperationException("Tabs are not supported in toolbar action bars");
    }

    @Override
    public Tab getTabAt(int index) {
        throw new UnsupportedOperationException("Tabs are not supported in toolbar action bars");
    }

    @Override
    public int getTabCount() {
        return 0;
    }

    // endregion
}
