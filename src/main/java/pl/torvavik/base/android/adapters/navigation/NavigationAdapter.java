/*
 * Backs an Android list of navigation entries, kept in a lock-guarded Vector, and tracks which
 * entry is current plus a stack of previously current positions. A selection runs select, then
 * setPrimaryItem, then setSelectedMenuEntry. select checks that the item is enabled.
 * setPrimaryItem pushes the old position onto the history. setSelectedMenuEntry re-enables
 * everything, reapplies visibility disabling, disables the chosen entry and refreshes the list.
 * getView then draws disabled rows bold with the theme's second text color. handleBackPressed pops
 * a position and replays it through select while _wasPop is set, so the replay is not pushed back.
 * Theme colors are read once in the constructor, and -2 means a color is unset.
 */
package pl.torvavik.base.android.adapters.navigation;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import ch.qos.logback.classic.Logger;

import java.util.ArrayList;
import java.util.Stack;
import java.util.Vector;

import pl.torvavik.base.common.R;
import pl.torvavik.base.common.logging.core.RootLogger;
import pl.torvavik.os.client.SessionManager2;
import pl.torvavik.os.settings.AppConfig;
import pl.torvavik.projects.android.datezone.dao.NavigationMenuItem;
import pl.torvavik.projects.android.datezone.uncleaned.settings.ExtDrawable;
import pl.torvavik.projects.android.datezone.uncleaned.settings.Theme;

public abstract class NavigationAdapter extends BaseAdapter {
    /**
     * Used as the "not found" result and as the exclusive lower bound in isInvalidPosition;
     * getAllPositionsById also starts its counter here so the first increment yields index 0.
     */
    public final static int POSITION_NONE = -1;
    /**
     * Returned by getCount when the vector is null, by getItemId for an invalid position and by
     * getFirstPositionById when no item matches.
     */
    private final static int NO_ITEMS = POSITION_NONE;
    /**
     * Stored as the holder tag of rows inflated from the collapsed layout; getView compares
     * against it to decide whether a recycled row has the right layout.
     */
    public final static  String INVISIBLE = "invisible";

    /**
     * True only while handleBackPressed replays a history entry; setPrimaryItem reads it to avoid
     * pushing the position it is returning from.
     */
    private boolean _wasPop;

    /**
     * Set from outside; initializeIfNeed reselects position 0 while it is true, and
     * setSelectedMenuEntry clears it after marking an entry.
     */
    private boolean _deinitialized;

    /**
     * Holds list positions, not item ids, so an entry refers to the list as it was when pushed;
     * addNewNavVector and addItem leave this stack untouched.
     */
    private Stack<Integer> _menuHistory;

    private NavigationMenuItem _currentPrimaryNanItem;

    /**
     * Taken by the methods that replace, add to or scan the item vector in synchronized blocks;
     * the vector object itself is created once in init and only its contents change.
     */
    private final Object _navItemLock = new Object();

    private Vector<NavigationMenuItem> _navigationMenuItems;

    private LayoutInflater _layoutInflater;

    private android.content.Context _context;

    /**
     * Each holds a color or -2 for unset: _c_norm fills enabled rows and the stroke fill, _c_dis
     * fills visibility-disabled rows, _c_t_norm colors enabled labels and _c_t_sel2 colors
     * disabled labels and the stroke.
     */
    private int _c_norm = -2,_c_sel = -2,_c_dis = -2,_c_t_norm = -2,_c_t_sel2 = -2;
    /**
     * Makes setColors apply a theme only once, on the first call that finds one.
     */
    private boolean _colorSet;

    private static Logger getLogger() {
        return RootLogger.get().getRootLogger();
    }

    public Vector<NavigationMenuItem> getNavItemsVector() {
        return _navigationMenuItems;
    }

    protected NavigationMenuItem getCurrentNavItem() {
        return _currentPrimaryNanItem;
    }

    public boolean isCurrentItem(int itemId) {
        NavigationMenuItem currentNavItem = getCurrentNavItem();
        return (currentNavItem != null) && (currentNavItem.getItemId() == itemId);
    }

    protected void setCurrentNavItem(NavigationMenuItem item) {
        _currentPrimaryNanItem = item;
    }

    public boolean isInitialized() {
        return hasHistory();
    }

    /**
     * init must run first because it creates the vector and the history; addNewNavVector does
     * nothing while the vector is null. With a null session manager the context and inflater stay
     * null and every color stays -2.
     */
    public NavigationAdapter(SessionManager2 sessionManager, Vector<NavigationMenuItem> navigationMenuItems) {

        // init data structures
        init(sessionManager != null ? sessionManager.getAppContext() : null);

        setColors(sessionManager != null ? sessionManager.getSettings() : null);

        // fill values
        addNewNavVector(navigationMenuItems);

        // disable navigation by visibility
        disableByVisibilityFlag();
    }

    protected boolean wasPop() {
        return _wasPop;
    }

    protected void setWasPop(boolean pop) {
        _wasPop = pop;
    }

    /**
     * Lets a subclass decide whether leaving the current item records its position in the history.
     */
    protected abstract boolean allowSave();

    /**
     * Stack.pop throws EmptyStackException on an empty stack, so callers check hasHistory first,
     * as handleBackPressed does.
     */
    public int popHistory() {
        return _menuHistory.pop();
    }

    public boolean hasHistory() {
        return !_menuHistory.isEmpty();
    }

    public void saveInHistory(int pos) {
        _menuHistory.push(pos);
    }

    public void clearHistory() {
        _menuHistory.clear();
    }

    public void setDeinitialized(boolean deinitaialized) {
        _deinitialized = deinitaialized;
    }

    /**
     * The inflater is looked up from the context once here and reused by getView for every row.
     */
    private void init(Context context) {
        _context = context;
        _wasPop = false;
        _menuHistory = new Stack<>();
        _navigationMenuItems = new Vector<>();
        _layoutInflater = context != null ? (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) : null;
    }

    private void setColors(AppConfig appConfig) {
        if(!_colorSet) {
            Theme theme = appConfig != null ? appConfig.getTheme() : null;
            if(theme != null) {
                // -2 marks a color the theme did not provide. The drawing code checks for it and
                // leaves the view's color or background alone. If no theme is available, the
                // fields keep their initial -2.
                _c_norm = theme.getSecExDrawable() != null ? theme.getSecExDrawable().getColorOfDrawable() : -2;
                _c_sel =  theme.getThirdExDrawable() != null ? theme.getThirdExDrawable().getColorOfDrawable() : -2;
                _c_dis =  theme.getForthExDrawable() != null ? theme.getForthExDrawable().getColorOfDrawable() : -2;
                _c_t_norm =  theme.getPrimExDrawable() != null ? theme.getPrimExDrawable().getTextColor() : -2;
                _c_t_sel2 =  theme.getSecExDrawable() != null ? theme.getSecExDrawable().getTextColor() : -2;
                _colorSet = true;
            }
        }
    }

    /**
     * Returns true when the back press was consumed. Example: with history [0, 3], it pops 3 and
     * selects position 3 without pushing the position it leaves. It returns false when settings
     * are null, history is disabled or the stack is empty. It still returns true if the popped
     * position is invalid or disabled and select refuses it.
     */
    public boolean handleBackPressed(Context context, AppConfig settings) {
        getLogger().trace("Handling backPressed in navigation adapter...");
        boolean handle = true;
        if (settings != null && settings.isNavigationHistoryEnabled() && hasHistory()) {
            getLogger().trace("Popping pn backPressed in navigation adapter...");
            setWasPop(true);
            select(context,popHistory());
            // Cleared right after the replay so later user selections are recorded again.
            setWasPop(false);
        } else {
            getLogger().trace("No fragment to pop in navigation adapter - finishing backPressed handling...");
            handle = false;
        }
        return handle;
    }

    /**
     * Replaces the contents in place, so references obtained from getNavItemsVector stay valid.
     * Visibility disabling is not reapplied here and the history is not cleared.
     */
    public void addNewNavVector(Vector<NavigationMenuItem> navMenuVector) {
        synchronized (_navItemLock) {
            if (_navigationMenuItems != null) {
                _navigationMenuItems.removeAllElements();
                _navigationMenuItems.addAll(navMenuVector);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Linear scan returning the first item with the id, or null when none matches.
     */
    @Nullable
    public NavigationMenuItem getItemById(int id) {
        synchronized (_navItemLock) {
            if (_navigationMenuItems != null) {
                for (NavigationMenuItem _navigationMenuItem : _navigationMenuItems) {
                    if (_navigationMenuItem.getItemId() == id) {
                        return _navigationMenuItem;
                    }
                }
            }
            return null;
        }
    }

    /**
     * Lets each item reset its own state, then refreshes the list once.
     */
    public void softResetState() {
        synchronized (_navItemLock) {
            if (_navigationMenuItems != null) {
                for (NavigationMenuItem _navigationMenuItem : _navigationMenuItems) {
                    _navigationMenuItem.softResetState();
                }
                notifyDataSetChanged();
            }
        }
    }

    public void addItem(NavigationMenuItem item) {
        synchronized (_navItemLock) {
            if(_navigationMenuItems != null) {
                _navigationMenuItems.add(item);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Returns the same item objects in the order of ids; unknown ids are skipped and a repeated id
     * adds the item again.
     */
    public Vector<NavigationMenuItem> getAllShallowCopyById(int[] ids) {
        Vector<NavigationMenuItem> items = new Vector<>();
        for (int id : ids) {
            NavigationMenuItem item = getItemById(id);
            if(item != null) {
                items.add(item);
            }
        }
        return items;
    }

    /**
     * Replaces the list with only the items whose ids are given, in that order, so every other
     * entry is removed from the adapter.
     */
    public void disableAllExcept(int[] ids,boolean alwaysDisable) {
        Vector<NavigationMenuItem> items = getAllShallowCopyById(ids);
        addNewNavVector(items);
    }

    public Context getContext() {
        return _context;
    }

    /**
     * Returns the list's adapter only when its class is NavigationAdapter or a subclass; any other
     * adapter, a null adapter or a null view yields null.
     */
    public static NavigationAdapter getAsNavigationAdapter(AbsListView listView) {
        if(listView != null) {
            ListAdapter adapter = listView.getAdapter();
            if(adapter != null) {
                Class<?> adClass = adapter.getClass();
                if(NavigationAdapter.class.isAssignableFrom(adClass)) {
                    return (NavigationAdapter) adapter;
                }
            }
        }
        return null;
    }

    @Override
    public int getCount() {
        return _navigationMenuItems != null ? _navigationMenuItems.size() : NO_ITEMS;
    }

    @Override
    public NavigationMenuItem getItem(int position) {
        // Out-of-range positions give null instead of an exception, which select relies on to
        // reject bad positions.
        boolean invalidPosition = isInvalidPosition(position);
        return !invalidPosition ? _navigationMenuItems.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        NavigationMenuItem item = getItem(position);
        return item != null ? item.getItemId() : NO_ITEMS;
    }

    private boolean hasItems() {
        return getCount() > 0;
    }

    /**
     * Example: with item ids [5, 7, 5], id 5 gives 0 and id 9 gives -1.
     */
    public int getFirstPositionById(int id) {
        Integer[] positions = getAllPositionsById(id);
        return positions.length > 0 ? positions[0] : NO_ITEMS;
    }

    /**
     * Ids need not be unique, so every matching index is collected in list order; for ids [5, 7,
     * 5] and id 5 the result is [0, 2].
     */
    public Integer[] getAllPositionsById(int id) {
        ArrayList<Integer> pos = new ArrayList<>();
        int index = POSITION_NONE;
        for (NavigationMenuItem _navigationMenuItem : _navigationMenuItems) {
            index++;
            int itemId = _navigationMenuItem.getItemId();
            if(id == itemId) {
                pos.add(index);
            }
        }
        return pos.toArray(new Integer[pos.size()]);
    }

    /**
     * Picks or inflates a layout according to the item's invisible flag, then reuses the row as is
     * when its holder tag still matches. Otherwise it rebuilds the holder and rebinds label, icon,
     * badges and background.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View tmpView = convertView;

        NavigationViewHolder nav_holder = null;
        NavigationMenuItem navigationMenuItem = getItem(position);
        boolean isInv = navigationMenuItem.isInvisible();
        boolean enabled = navigationMenuItem.isEnabled();
        boolean disableByVisible = navigationMenuItem.disabledByVisibility();

        if (tmpView != null && tmpView.getTag() instanceof NavigationViewHolder
                && INVISIBLE.equals(((NavigationViewHolder) tmpView.getTag()).getStringTag()) != isInv) {
            // A recycled row built with the other layout cannot be reused for this item.
            tmpView = null;
        }
        if (tmpView == null) {
            if (isInv) {
                tmpView = _layoutInflater.inflate(R.layout.empty_collapsed_view, parent, false);
            } else {
                tmpView = _layoutInflater.inflate(R.layout.navigation_item_layout, parent, false);
            }
        }

        String lab = navigationMenuItem.getLabel();
        int navId = navigationMenuItem.getItemId();
        // The tag joins label, enabled flag and id. For label "Home", enabled true and id 3 it
        // becomes "Hometrue3". A badge or icon change alone leaves the tag the same, so such a row
        // is not rebound.
        String tag = lab + enabled + navId;
        Object objTag = tmpView.getTag();
        if (objTag != null) {
            Class<?> objClass = objTag.getClass();
            if (NavigationViewHolder.class.isAssignableFrom(objClass)) {
                nav_holder = (NavigationViewHolder) objTag;
            }
        }

        // Invisible rows are tagged INVISIBLE, which never equals the computed tag, so they are
        // rebuilt on every call.
        if (nav_holder == null || !tag.equals(nav_holder.getStringTag())) {
            String tagToSet = isInv ? INVISIBLE : tag;
            nav_holder = new NavigationViewHolder(tmpView, tagToSet);
            nav_holder.setLabel(lab);
            nav_holder.setStateProperties(enabled,_c_t_norm,_c_t_sel2);
            Drawable icon = navigationMenuItem.getDrawable();
            if (icon == null) {
                // Only when the item has no Drawable does it fall back to a resource id resolved
                // with the adapter's context.
                int iconResId = navigationMenuItem.getIconResId(getContext());
                nav_holder.setIconFromResId(iconResId);
            } else {
                nav_holder.setIconFromDrawable(icon);
            }
            boolean bIconText = navigationMenuItem.hasIconBadgeText();
            nav_holder._tvIconBadgeText.setVisibility(
                    (bIconText) ? View.VISIBLE : View.GONE);
            nav_holder._tvIconBadgeText.setText(
                     (bIconText) ? navigationMenuItem.getIconBadgeText() : null);

            boolean hasBadge = navigationMenuItem.hasBadge();
            nav_holder._ivBadge.setVisibility((hasBadge) ? View.VISIBLE : View.GONE);
            nav_holder._ivBadge.setImageResource((hasBadge) ? navigationMenuItem.getBadgeResId() : 0);

            boolean bText = navigationMenuItem.hasBadgeText();
            nav_holder._tvBadgeText.setVisibility(
                    (bText) ? View.VISIBLE : View.GONE);
            nav_holder._tvBadgeText.setText(
                     (bText) ? navigationMenuItem.getBadgeText() : null);

            //background 
            applyBackground(tmpView,enabled, disableByVisible);
            //apply holder
            tmpView.setTag(nav_holder);
            //set navid
            tmpView.setId(navId);
        }
        return tmpView;
    }

    /**
     * Enabled rows get _c_norm or no background. Rows disabled by visibility get _c_dis or none.
     * Other disabled rows, such as the selected one, get a rounded stroke built from _c_norm and
     * _c_t_sel2, passed on even when they are -2. Any disabled background is then drawn at alpha
     * 128 of 255, about half opacity.
     */
    private void applyBackground(View tmpView,boolean enabled, boolean disableByVisible) {
        if (enabled) {
            if(_c_norm != -2) {
                tmpView.setBackgroundColor(_c_norm);
            } else {
                tmpView.setBackground(null);
            }
        } else {
            if (disableByVisible) {
                if(_c_dis != -2) {
                    tmpView.setBackgroundColor(_c_dis);
                } else {
                    tmpView.setBackground(null);
                }
            } else {
                GradientDrawable gradientDrawable = ExtDrawable.createRoundedStroke(_c_norm, _c_t_sel2);
                tmpView.setBackground(gradientDrawable);
            }
            Drawable background = tmpView.getBackground();
            if (background != null) {
                background.setAlpha(128);
            } //else ignore
        }
    }

    /**
     * Valid positions are 0 through getCount() - 1; when getCount returns -1, every position is
     * invalid.
     */
    protected boolean isInvalidPosition(int position) {
        return (position <= POSITION_NONE || position >= getCount());
    }

    /**
     * Example: for items A, B, C where C is disabled by visibility, position 1 enables all three,
     * disables C again, disables B and returns B. An invalid position changes nothing and returns
     * null.
     */
    public NavigationMenuItem setSelectedMenuEntry(int itemPosition) {
        synchronized (_navItemLock) {
            NavigationMenuItem selNavItem2 = null;
            if (!isInvalidPosition(itemPosition)) {
                if (_navigationMenuItems != null) {
                    for (NavigationMenuItem _navigationMenuItem : _navigationMenuItems) {
                        _navigationMenuItem.setEnabled(true);
                    }
                }
                disableByVisibilityFlag();

                selNavItem2 = (_navigationMenuItems != null)
                        ? _navigationMenuItems.get(itemPosition) : null;

                if (selNavItem2 != null) {
                    selNavItem2.setEnabled(false);
                    // now will be initialized
                    setDeinitialized(false);
                }
                notifyDataSetChanged();
            }
            return selNavItem2;
        }
    }

    public boolean isDeinitialized() {
        return _deinitialized;
    }

    /**
     * The reselect goes through select, so it quietly does nothing if item 0 is missing or
     * disabled.
     */
    public void initializeIfNeed(Context context) {
        // select the first item again
        if (isDeinitialized()) {
            setDeinitialized(false);
            select(context,0);
        }
    }

    /**
     * Items flagged by visibility are only ever disabled here; setSelectedMenuEntry re-enables
     * everything first, then calls this to restore those flags.
     */
    protected void disableByVisibilityFlag() {
        synchronized (_navItemLock) {
            if (_navigationMenuItems != null) {
                for (NavigationMenuItem _navigationMenuItem : _navigationMenuItems) {
                    if (_navigationMenuItem.disabledByVisibility()) {
                        _navigationMenuItem.setEnabled(false);
                    }
                }
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Only enabled items can be chosen. That excludes visibility-disabled entries and the current
     * selection, which setSelectedMenuEntry disabled, so reselecting the current entry returns
     * false.
     */
    public boolean select(Context context, int position) {
        NavigationMenuItem selectedItem = getItem(position);
        boolean valid = (selectedItem != null && selectedItem.isEnabled());
        if(valid) {
            setPrimaryItem(context,getCurrentNavItem(),selectedItem,position);
        }
        return valid;
    }

    /**
     * Items are compared by identity, and their positions are found with indexOf. Example: with
     * the current item at 2 and a new item at 4, position 2 is pushed, unless popping or allowSave
     * is false, before entry 4 is marked. A null new item still records history and then clears
     * the current item.
     */
    public void setPrimaryItem(Context context,NavigationMenuItem currentNavigationItem,NavigationMenuItem newNavigationItem,int position) {
        getLogger().trace("Setting primary item in navigation adapter...");
        if (newNavigationItem != currentNavigationItem) {
            // did we have any fragment?
            if (currentNavigationItem != null) {
                getLogger().trace("Handling current item in navigation adapter...");
                int currentPosition = _navigationMenuItems.indexOf(currentNavigationItem);
                if (!wasPop() && allowSave() && currentPosition != POSITION_NONE) {
                    // only when allowed and not from pop
                    getLogger().trace("Pushing navigation item to history stack  in navigation adapter...");
                    saveInHistory(currentPosition);
                }
            }
            // are we attaching new fragment?
            if (newNavigationItem != null) {
                getLogger().trace("Handling new selected item in navigation adapter...");
                // mark the new entry as selected
                setSelectedMenuEntry(position);
                if (wasPop()) {
                    getLogger().trace("Pop detected in navigation adapter setting primary item method...");
                } //else ignore
            }

            // change current fragment to new
            getLogger().trace("After wap done setting current item  to new item in navigation adapter...");
            setCurrentNavItem(newNavigationItem);
        }
    }

    /**
     * Caches the row's child views and the tag it was built with; views the inflated layout lacks
     * come back null, and the label and icon setters check for that.
     */
    private static class NavigationViewHolder {
        private final CheckedTextView _tvLabel;
        private final ImageView _ivIcon;
        private final TextView _tvIconBadgeText;
        private final ImageView _ivBadge;
        private final TextView _tvBadgeText;
        private final String _tag;
        private final View _v;
        private final ProgressBar _pb;

        public NavigationViewHolder(View v,String tag) {
            _v = v;
            _tvLabel = (CheckedTextView) v.findViewById(R.id.ctv_nav_row);
            _ivIcon = (ImageView) v.findViewById(R.id.ivIcon);
            _tvIconBadgeText = (TextView) v.findViewById(R.id.tvIconBadgeText);
            _ivBadge = (ImageView) v.findViewById(R.id.ivBadge);
            _tvBadgeText = (TextView) v.findViewById(R.id.tvBadgeText);
            _pb = (ProgressBar) v.findViewById(R.id.pb);
            _tag = tag;
        }

        public void setLabel(String label) {
            if(_tvLabel != null) {
                _tvLabel.setText(label);
            }
        }

        public void setIconFromResId(int iconResId) {
            if(_ivIcon != null) {
                _ivIcon.setImageResource(iconResId);
            }
        }

        public void setIconFromDrawable(Drawable iconDrawable) {
            if(_ivIcon != null) {
                _ivIcon.setImageDrawable(iconDrawable);
            }
        }

        /**
         * An enabled label uses the normal typeface and the enabled color; a disabled one, which
         * includes the selected entry, turns bold with the disabled color. A color of -2 leaves
         * the existing text color unchanged.
         */
        public void setStateProperties(boolean enabled, int enabledFontColor, int disabledFontColor) {
            if(_tvLabel != null) {
                if(enabled) {
                    if(enabledFontColor != -2) {
                        _tvLabel.setTextColor(enabledFontColor);
                    }
                    _tvLabel.setTypeface(null, Typeface.NORMAL);
                } else {
                    if(disabledFontColor != -2) {
                        _tvLabel.setTextColor(disabledFontColor);
                    }
                    _tvLabel.setTypeface(null, Typeface.BOLD);
                }
            }
        }

        public String getStringTag() {
            return _tag;
        }
    }
}
