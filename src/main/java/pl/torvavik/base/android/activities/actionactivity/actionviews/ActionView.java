package pl.torvavik.base.android.activities.actionactivity.actionviews;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import pl.torvavik.base.android.adapters.navigation.NavigationAdapter;
import pl.torvavik.base.android.adapters.navigation.NavigationMenuAdapter;
import pl.torvavik.os.client.SessionManager2;
import pl.torvavik.projects.android.datezone.dao.NavigationMenuItem;

/**
 * List of the actions of an action activity, shown in the drawer of its main view: the entries the
 * screen put on the drawer's list itself, else one entry per item of the activity's menu resource,
 * sub menu items included. Picking an entry disables it and runs the action; the
 * action decides whether it is enabled again. The access definitions (entry and menu ids allowed
 * per access level) restrict which entries can be used.
 *
 * @param <L> type of the view holding the list (a drawer layout, or the list itself)
 */
public class ActionView<L extends View> {

    /**
     * Runs the action of a picked entry.
     */
    public interface OnActionListener {
        /**
         * @return true when the action was handled
         */
        boolean onAction(ActionView<?> actionView, NavigationMenuItem item);
    }

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    private static final String ITEM_TAG = "item";

    private final L _container;
    private final AbsListView _listView;
    private final int _menuResId;
    private final Vector<NavigationMenuItem> _items = new Vector<>();
    private final NavigationAdapter _adapter;
    private final OnActionListener _onActionListener;

    private final Set<Integer> _permanentlyDisabled = new HashSet<>();

    private int[][] _def;
    private int _accessLevel = -1;

    public ActionView(L container, AbsListView listView, int menuResId, SessionManager2 sessionManager,
                      OnActionListener onActionListener) {
        _container = container;
        _listView = listView;
        _menuResId = menuResId;
        _onActionListener = onActionListener;
        NavigationAdapter screens = NavigationAdapter.getAsNavigationAdapter(listView);
        if (screens != null) {
            _items.addAll(screens.getNavItemsVector());
            _adapter = screens;
        } else {
            fillItems(listView.getContext());
            _adapter = new NavigationMenuAdapter(sessionManager, _items);
            _listView.setAdapter(_adapter);
        }
        _listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = parent.getItemAtPosition(position);
                if (item instanceof NavigationMenuItem) {
                    performAction((NavigationMenuItem) item, false);
                }
            }
        });
    }

    /**
     * One entry per item of the menu resource (with its id, title and icon resource), the items of
     * sub menus included; items the resource hides are left out.
     */
    private void fillItems(Context context) {
        _items.clear();
        if (_menuResId == 0) {
            return;
        }
        XmlResourceParser parser = context.getResources().getXml(_menuResId);
        try {
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG && ITEM_TAG.equals(parser.getName())) {
                    NavigationMenuItem item = readItem(context, parser);
                    if (item != null) {
                        _items.add(item);
                    }
                }
                event = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            throw new IllegalStateException("Can't read menu resource " + _menuResId, e);
        } finally {
            parser.close();
        }
    }

    @Nullable
    private NavigationMenuItem readItem(Context context, XmlResourceParser parser) {
        if (!parser.getAttributeBooleanValue(ANDROID_NS, "visible", true)) {
            return null;
        }
        int itemId = parser.getAttributeResourceValue(ANDROID_NS, "id", 0);
        int titleResId = parser.getAttributeResourceValue(ANDROID_NS, "title", 0);
        String title = titleResId != 0 ? context.getString(titleResId) : parser.getAttributeValue(ANDROID_NS, "title");
        int iconResId = parser.getAttributeResourceValue(ANDROID_NS, "icon", 0);
        NavigationMenuItem item = new NavigationMenuItem(context, itemId, title != null ? title : "", iconResId);
        if (iconResId != 0) {
            item.setIcon(iconResId);
        }
        item.setEnabled(parser.getAttributeBooleanValue(ANDROID_NS, "enabled", true));
        return item;
    }

    private void performAction(NavigationMenuItem item, boolean evenIfDisabled) {
        if ((!evenIfDisabled && !item.isEnabled()) || _onActionListener == null) {
            return;
        }
        // the entry stays disabled unless the action enables it again
        item.setEnabled(false);
        item.setEnabledAfterExAction(false);
        _onActionListener.onAction(this, item);
        if (item.isEnabledAfterExAction()) {
            item.setEnabled(isAllowed(item.getItemId()));
        }
        if (item.isCloseViewAfterExAction()) {
            closeView();
        }
        invalidateView(false);
    }

    /**
     * Runs the action of the entry as if it was picked, also when it is disabled.
     */
    public void fireAction(NavigationMenuItem item) {
        performAction(item, true);
    }

    /**
     * Opens the drawer with the actions, or shows the list when there is no drawer.
     */
    public void openView() {
        if (_container instanceof DrawerLayout) {
            ((DrawerLayout) _container).openDrawer(_listView);
        } else {
            _listView.setVisibility(View.VISIBLE);
        }
    }

    public void closeView() {
        if (_container instanceof DrawerLayout) {
            ((DrawerLayout) _container).closeDrawer(_listView);
        }
    }

    @Nullable
    public NavigationMenuItem getItemById(int itemId) {
        for (NavigationMenuItem item : _items) {
            if (item.getItemId() == itemId) {
                return item;
            }
        }
        return null;
    }

    /**
     * Shows the entries again after they changed.
     *
     * @param redraw true to also redraw the entry views on screen
     */
    public void invalidateView(boolean redraw) {
        _adapter.notifyDataSetChanged();
        if (redraw) {
            _listView.invalidateViews();
        }
    }

    /**
     * Puts every entry back to its enabled state, keeping the access restriction, the entries
     * disabled for good and the labels and icons the screen set (a toggle's state), e.g. before
     * the screen shows another item.
     */
    public void requestSoftReset() {
        for (NavigationMenuItem item : _items) {
            item.setEnabled(isAllowed(item.getItemId()));
        }
        invalidateView(true);
    }

    /**
     * Adds an entry at the end.
     */
    public void addItem(NavigationMenuItem item) {
        item.setEnabled(item.isEnabled() && isAllowed(item.getItemId()));
        _items.add(item);
        // the adapter keeps its own list of the same entries
        _adapter.addItem(item);
    }

    /**
     * Enables the entry again, as far as the access restriction allows.
     */
    public void enableActionItem(int itemId) {
        NavigationMenuItem item = getItemById(itemId);
        if (item != null) {
            item.setEnabled(isAllowed(itemId));
            invalidateView(false);
        }
    }

    /**
     * Disables the entry for the life of the view; resets don't enable it again.
     */
    public void disableActionItemPermanent(int itemId) {
        _permanentlyDisabled.add(itemId);
        NavigationMenuItem item = getItemById(itemId);
        if (item != null) {
            item.setEnabled(false);
            invalidateView(false);
        }
    }

    /**
     * @return the root view of the window showing the actions
     */
    public View getRootView() {
        return _listView.getRootView();
    }

    /**
     * @param def per access level the entry and menu ids allowed (0 guest, 1 logged in, 2 admin)
     */
    public void setDef(int[][] def) {
        _def = def;
    }

    /**
     * Only the entries the access level allows can be used; the others stay shown, disabled.
     * Without access definitions nothing is restricted.
     */
    public void restrictAccessTo(int accessLevel) {
        _accessLevel = accessLevel;
        for (NavigationMenuItem item : _items) {
            item.setEnabled(isAllowed(item.getItemId()));
        }
        _adapter.notifyDataSetChanged();
    }

    private boolean isAllowed(int itemId) {
        if (_permanentlyDisabled.contains(itemId)) {
            return false;
        }
        if (_def == null || _accessLevel < 0) {
            return true;
        }
        if (_accessLevel >= _def.length || _def[_accessLevel] == null) {
            return false;
        }
        for (int allowed : _def[_accessLevel]) {
            if (allowed == itemId) {
                return true;
            }
        }
        return false;
    }
}
