/*
 * Feeds a list view of notifications while keeping two lists: orgAndUpdatedList collects what is
 * passed in, and filteredList is the list that getCount, getItem and getView read. getView binds
 * each row through a cached view holder and attaches a swipe listener. A tap opens a popup of
 * actions or runs the notification's pending action, a right swipe marks it read, and a left swipe
 * deletes it. addAll appends to both lists, while delete, markAllDeletedAndNotify and the filter
 * change only filteredList and then refresh the view. addAll, delete, markAndDelete and the filter
 * lock filteredList, because filtering reads it off the UI thread.
 */
package pl.torvavik.os.android.adapters.actions;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import ch.qos.logback.classic.Logger;

import java.util.ArrayList;
import java.util.List;

import pl.torvavik.base.android.utils.views.UtilsViewsBase;
import pl.torvavik.base.android.views.listeners.OnSwipeTouchListener;
import pl.torvavik.base.android.window.IListPopupWindow;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.constrains.constants.ByteSymbols;
import pl.torvavik.base.common.logging.core.RootLogger;
import pl.torvavik.base.common.utils.UtilsTime;
import pl.torvavik.base.common.utils.strings.UtilsManipulation;
import pl.torvavik.os.client.SessionManager2;
import pl.torvavik.os.settings.AppConfig;
import pl.torvavik.projects.android.datezone.gui.notifications.ExecuteActionRunnable;
import pl.torvavik.projects.android.datezone.gui.notifications.NotificationsActivity;
import pl.torvavik.projects.android.datezone.services.user_panel.notifications.ExtendedNotification;
import pl.torvavik.projects.android.datezone.uncleaned.listcontracts.FilterProvider;
import pl.torvavik.projects.android.datezone.uncleaned.parsers.IHtmlParts;
import pl.torvavik.projects.android.datezone.usermgm.SessionManager;

public class NotificationsAdapter extends BaseAdapter implements FilterProvider {

    private static Logger getLogger() {
        return RootLogger.get().getRootLogger();
    }

    /**
     * Everything added to the adapter: addAll appends here, and publishResults replaces it with
     * the list produced by the latest filter pass.
     */
    @NonNull
    private List<ExtendedNotification> orgAndUpdatedList;

    public List<ExtendedNotification> getOrgAndUpdatedList() {
        return orgAndUpdatedList;
    }

    /**
     * Final so that it is cleared and refilled rather than replaced, which lets the same object
     * serve as the lock for every synchronized block.
     */
    @NonNull
    private final List<ExtendedNotification> filteredList;

    private List<ExtendedNotification> getFilteredList() {
        return filteredList;
    }

    private final Context context;

    /**
     * Set true by notifyInternal each time a delete, a bulk delete or a filter result refreshes
     * the list.
     */
    private boolean changed;

    /**
     * Row colors are fixed at construction from the session settings, so later settings changes do
     * not reach rows this adapter builds.
     */
    private final int backgroundColor;
    private final int textColor;
    private final int dateColor;

    private final LayoutInflater inflater;

    public NotificationsAdapter(Context context, SessionManager sm) {
        this(context, null, sm);
    }

    /**
     * A null data list becomes an empty ArrayList, and filteredList starts as a separate copy, so
     * removals from filteredList leave orgAndUpdatedList intact. Without settings the background
     * falls back to transparent, text to gray and dates to blue.
     */
    public NotificationsAdapter(Context context, @NonNull List<ExtendedNotification> data, SessionManager2 sm) {
        this.context = context;
        orgAndUpdatedList = (data == null) ? new ArrayList<>() : data;
        inflater = LayoutInflater.from(this.context);
        filteredList = new ArrayList<>(orgAndUpdatedList);
        AppConfig settings = sm.getSettings();
        backgroundColor = (settings != null) ? settings.getPrimColor().getColorOfDrawable() : Color.TRANSPARENT;
        dateColor = (settings != null) ? settings.getSecColor().getBoundedTextExDrawable().getColorOfDrawable() : Color.BLUE;
        textColor = (settings != null) ? settings.getPrimColor().getBoundedTextExDrawable().getColorOfDrawable() : Color.GRAY;
    }

    @Override
    public int getCount() {
        return getFilteredList().size();
    }

    @Override
    public ExtendedNotification getItem(int position) {
        return getFilteredList().get(position);
    }

    @Override
    public long getItemId(int position) {
        // Looks the item back up with indexOf, so the id is its position in filteredList, or the
        // position of an earlier equal item if there is one.
        return getFilteredList().indexOf(getItem(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        final ExtendedNotification notification = getItem(position);
        NotificationViewHolder holder;
        // Only a freshly inflated row gets its colors and holder here; a recycled row keeps both
        // and the holder is read back from its tag.
        if (v == null) {
            v = inflater.inflate(R.layout.ex_notification_list_item, parent, false);
            v.setBackgroundColor(backgroundColor);
            holder = new NotificationViewHolder(v);
            holder.messageView.setTextColor(textColor);
            holder.titleView.setTextColor(textColor);
            holder.dateView.setTextColor(dateColor);
            v.setTag(holder);
        } else {
            holder = (NotificationViewHolder) v.getTag();
        }

        holder.messageView.setText(notification.getMessage(context));
        holder.subMessageView.setText(notification.getSubMessage());
        String title = notification.getTitle();

        // A recycled row may have hidden the title for an earlier item, so visibility is set in
        // both branches.
        if (title == null) {
            holder.titleView.setVisibility(View.GONE);
        } else {
            holder.titleView.setVisibility(View.VISIBLE);
            holder.titleView.setText(title);
        }

        new UtilsTime();
        String date = UtilsTime.getDate(notification.when);
        holder.dateView.setText(date);

        int imgResource = getImgResourceIdByTag(notification.getTag());

        holder.avatarView.setImageResource(imgResource);
        // The read dot shows red once the notification was read and green while it is unread.
        holder.isReadView.setTextColor((notification.wasRead()) ? Color.RED : Color.GREEN);


        // A new listener is set on every bind so its callbacks act on this position's
        // notification, not on the one a recycled row showed before.
        holder.rowHolderView.setOnTouchListener(new OnSwipeTouchListener(context) {

            @Override
            public void onClick(View notRow) {
                ActionsAdapter<?> aa = new ActionsAdapter<>(
                        (notRow != null) ? notRow.getContext() : null, notification);

                // With no actions to offer, the tap runs the notification's own pending action
                // instead of opening an empty popup.
                if (!aa.isEmpty()) {
                    IListPopupWindow popupMenu = (new IListPopupWindow(notRow.getContext()));
                    popupMenu.setAnchorView(notRow);
                    popupMenu.setAdapter(aa);
                    popupMenu.show();
                } else {
                    markExecute(notRow, notification);
                }
            }

            @Override
            public void onSwipe(View notRow, int swipeType) {
                // A right swipe marks the notification read and a left one deletes it; any other
                // swipe does nothing.
                switch (swipeType) {
                    case OnSwipeTouchListener.SWIPE_RIGHT: {
                        markRead(notRow, notification);
                        break;
                    }
                    case OnSwipeTouchListener.SWIPE_LEFT: {
                        delete(notRow, notification, true);
                        break;
                    }
                }
            }
        });

        return v;
    }

    /**
     * Acts only when the notification yields a PendingIntent and the row sits in a
     * NotificationsActivity. The action is then posted to the row's queue by id, through an
     * ExecuteActionRunnable bound to that activity's dialog; in any other case nothing happens.
     */
    private void markExecute(View row, ExtendedNotification n) {
        PendingIntent pi = n.asPendingIntent(row.getContext());
        if (pi != null) {
            Activity activity = UtilsViewsBase.getActivity(row);
            if (activity != null && NotificationsActivity.class.isAssignableFrom(activity.getClass())) {
                NotificationsActivity na = (NotificationsActivity) activity;
                row.post((new ExecuteActionRunnable(na.getDialog()).setToExecute(n.getId())));
            }
        }
    }

    /**
     * Empties only the visible list, so orgAndUpdatedList keeps its items; it neither takes the
     * lock nor notifies the view.
     */
    public void clearFiltered() {
        getFilteredList().clear();
    }

    public void addAll(List<ExtendedNotification> newNoti) {
        if (newNoti != null) {
            if (newNoti.size() > 0) {
                synchronized (filteredList) {
                    // With 3 items already present and 2 new ones, the range is 3 to 5, so
                    // filteredList receives just those 2 and never a second copy of earlier items.
                    int itemsAddedStart = orgAndUpdatedList.size();
                    orgAndUpdatedList.addAll(newNoti);
                    int itemsAddedEnd = orgAndUpdatedList.size();
                    // only the items appended by this call
                    List<ExtendedNotification> subList = orgAndUpdatedList.subList(itemsAddedStart, itemsAddedEnd);
                    filteredList.addAll(subList);
                    notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * The notification is flagged for deletion before it leaves the visible list, while
     * orgAndUpdatedList still holds it; notify decides whether the view is refreshed now.
     */
    private void delete(View notRow, ExtendedNotification n, boolean notify) {

        n.markToDelete();
        if (ArrayList.class.isAssignableFrom(getFilteredList().getClass())) {
            synchronized (filteredList) {
                getFilteredList().remove(n);
            }
        }
        if (notify) {
            notifyInternal();
        }
    }


    /**
     * Marks the item read and turns this row's dot red at once, without notifying the adapter or
     * rebinding the row.
     */
    private void markRead(View notRow, ExtendedNotification n) {
        n.markAsRead();
        View viewById = notRow.findViewById(R.id.tvIsRead);
        if (viewById != null && TextView.class.isAssignableFrom(viewById.getClass())) {
            TextView tv = (TextView) viewById;
            tv.setTextColor(Color.RED);

        }
    }

    /**
     * Pass false to flag and clear several times and refresh the view only once afterwards.
     */
    public void markAllDeletedAndNotify(boolean notify) {
        markAndDelete();

        if (notify) {
            notifyInternal();
        }
    }

    private void markAndDelete() {
        List<ExtendedNotification> filteredList = getFilteredList();
        // Flagging and clearing happen under one lock, so a filter pass never sees a list that is
        // only partly flagged.
        synchronized (filteredList) {
            for (ExtendedNotification ex : filteredList) {
                ex.markToDelete();
            }
            clearFiltered();
        }
    }

    /**
     * Only the part before the first ByteSymbols.DOT_STRING separator picks the icon: a first part
     * of "message" gets the mail icon and "notification" the notepad icon. A null tag becomes
     * "undefinedTag" and, like any other value, gets the info icon.
     */
    private int getImgResourceIdByTag(String tag) {

        int imgResId;

        if (tag == null) {
            tag = "undefinedTag";
        }
        String[] split = UtilsManipulation.split(tag, ByteSymbols.DOT_STRING);
        if (split.length > 0) {
            tag = split[0];
        }

        switch (tag) {
            case "notification":
                imgResId = R.drawable.notepad_draw_32;

                break;
            case "message":
                imgResId = R.drawable.mail_draw_48;
                break;
            default:
                imgResId = R.drawable.info_draw_48;
                break;

        }
        return imgResId;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    /**
     * Each published result replaces filteredList, so a second filter text is matched only against
     * the rows the first one kept.
     */
    private Filter filter = new Filter() {



        @Override
        protected Filter.FilterResults performFiltering(CharSequence filterText) {

            // performFiltering runs on a worker thread. An empty constraint returns a copy of
            // filteredList. Otherwise the match is a case-insensitive substring test
            // on getMessage(), run over filteredList.
            Filter.FilterResults results = new Filter.FilterResults();

            List<ExtendedNotification> filteredList = new ArrayList<>();

            synchronized (getFilteredList()) {
                if (filterText == null || (filterText.length() == 0)) {
                    results.values = new ArrayList<>(getFilteredList());
                    results.count = getFilteredList().size();
                } else {
                    // We perform filtering operation
                    filterText = filterText.toString().toLowerCase();
                    for (ExtendedNotification pn : getFilteredList()) {
                        String messages = pn.getMessage().toLowerCase();
                        if (messages.contains(filterText)) {
                            filteredList.add(pn);
                        }
                    }

                    results.values = filteredList;
                    results.count = filteredList.size();
                }
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, Filter.FilterResults results) {

            // publishResults runs on the UI thread. It replaces orgAndUpdatedList and refills
            // filteredList with the results.
            orgAndUpdatedList = (List<ExtendedNotification>) results.values;
            // filteredList is refilled from the result rather than assigned, so the two lists stay
            // separate objects and filteredList stays the lock; clear and addAll share the lock so
            // no reader sees it half rebuilt.
            synchronized (getFilteredList()) {
                getFilteredList().clear();
                getFilteredList().addAll(orgAndUpdatedList);
            }
            notifyInternal();
        }
    };

    /**
     * Every structural change from delete, bulk delete or filtering passes through here, so the
     * view refresh and the changed flag always go together.
     */
    private void notifyInternal() {
        notifyDataSetChanged();
        changed = true;
    }

    /**
     * Caches a row's child views so a recycled row skips findViewById; the read dot's character is
     * set once here, and later code changes only its color.
     */
    static class NotificationViewHolder {

        private final TextView messageView;
        private final TextView subMessageView;

        private final TextView dateView;

        private final TextView titleView;
        private final ImageView avatarView;

        private final TextView isReadView;
        private final View rowHolderView;

        public NotificationViewHolder(View v) {
            dateView = (TextView) v.findViewById(R.id.tvNotDate);
            messageView = (TextView) v.findViewById(R.id.tvNotText);
            subMessageView = (TextView) v.findViewById(R.id.tvNotSubText);
            titleView = (TextView) v.findViewById(R.id.tvNotTitle);
            avatarView = (ImageView) v.findViewById(R.id.ivAvatar);
            isReadView = (TextView) v.findViewById(R.id.tvIsRead);
            isReadView.setText(Character.toString(IHtmlParts.ONLINE_DOT));
            rowHolderView = v.findViewById(R.id.rlRowHolder);
        }
    }
}
