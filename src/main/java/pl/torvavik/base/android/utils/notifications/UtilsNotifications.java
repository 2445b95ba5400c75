package pl.torvavik.base.android.utils.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.widget.RemoteViews;

import ch.qos.logback.classic.Logger;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.torvavik.base.common.logging.core.RootLogger;

/**
 * utilities for notifications
 */
public class UtilsNotifications {

    /**
     * qualify as for jelly bean or upper
     */
    public static final int QUALIFY_BIG = 16;
    /**
     * Marks "no time given" so setWhen is skipped; a real timestamp of -1 cannot be passed
     * through.
     */
    private static final long NO_TIMESTAMP = -1;


    private static Logger getLogger() {
        return RootLogger.get().getRootLogger();
    }

    /**
     * test if notification is visible
     *
     * @param context        context
     * @param notificationId notification id
     * @return if notification is active
     */
    public static boolean isNotificationVisible(Context context, int notificationId) {
        boolean visible = false;
        NotificationManager notificationManager = getNotificationManager(context);
        // Below Marshmallow active notifications cannot be listed, so this always returns false
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // marshmallow or upper
            StatusBarNotification[] notifications = notificationManager.getActiveNotifications();
            for (StatusBarNotification notification : notifications) {
                // Only the id is matched, so a notification posted with a tag and the same id also
                // counts.
                if (notification.getId() == notificationId) {
                    visible = true;
                    break;
                }
            }
        }
        return visible;
    }

    /**
     * get standard build of minimal notification
     *
     * @param context         context
     * @param contentInfo     content info
     * @param contentTitle    content title
     * @param bigIconResource big icon/small icon res
     * @return notification builder
     */
    public static Notification.Builder getStandardNotificationBuilder(Context context, String contentInfo, String contentTitle, int bigIconResource) {
        // Passes contentInfo and contentTitle only; text and sub text stay null.
        return getStandardNotificationBuilder(context, contentInfo, contentTitle, null, null, bigIconResource);
    }

    /**
     * get standard notification builder
     *
     * @param context         context
     * @param contentTitle    content title
     * @param contentText     content text
     * @param contentSubText  content subtext
     * @param bigIconResource big/small icon res.
     * @return notification builder
     */
    public static Notification.Builder getStandardNotificationBuilder(Context context, String contentTitle, String contentText, String contentSubText, int bigIconResource) {
        return getStandardNotificationBuilder(context, null, contentTitle, contentText, contentSubText, bigIconResource);
    }

    /**
     * get standard notification builder
     *
     * @param context              context
     * @param contentTitle         content title
     * @param contentText          content text
     * @param bigIconResource      big/small icon res.
     * @param contentPendingIntent content pending intent
     * @return notification builder
     */
    public static Notification.Builder getStandardNotificationBuilder(Context context, String contentTitle, String contentText, int bigIconResource, PendingIntent contentPendingIntent) {
        return getStandardNotificationBuilder(context, null, contentTitle, contentText, null, bigIconResource, NO_TIMESTAMP, false, contentPendingIntent);
    }

    /**
     * get standard notification builder
     *
     * @param context         context
     * @param contentInfo     content info
     * @param contentTitle    content title
     * @param contentText     content text
     * @param contentSubText  content sub text
     * @param bigIconResource big/small icon res.
     * @return notification builder
     */
    public static Notification.Builder getStandardNotificationBuilder(Context context, String contentInfo, String contentTitle, String contentText, String contentSubText, int bigIconResource) {
        return getStandardNotificationBuilder(context, contentInfo, contentTitle, contentText, contentSubText, bigIconResource, NO_TIMESTAMP, false, null);
    }

    /**
     * get standard notification builder
     *
     * @param context              context
     * @param contentTitle         content title
     * @param contentText          content text
     * @param contentSubText       content sub text
     * @param bigIconResource      big icon resource
     * @param contentPendingIntent content pending intent
     * @return notification builder
     */
    public static Notification.Builder getStandardNotificationBuilder(Context context, String contentTitle, String contentText, String contentSubText, int bigIconResource, PendingIntent contentPendingIntent) {
        return getStandardNotificationBuilder(context, null, contentTitle, contentText, contentSubText, bigIconResource, NO_TIMESTAMP, false, contentPendingIntent);
    }

    /**
     * get standard build of notification
     *
     * @param context              context
     * @param contentInfo          content info
     * @param contentTitle         content title
     * @param contentText          content text
     * @param contentSubText       content sub text
     * @param bigIconResource      big icon resource
     * @param timestamp            timestamp
     * @param autocancel           if notification should be auto canceled
     * @param contentPendingIntent content pending intent
     * @return notification builder
     */

    public static Notification.Builder getStandardNotificationBuilder(Context context, String contentInfo, String contentTitle, String contentText, String contentSubText, int bigIconResource, long timestamp, boolean autocancel, PendingIntent contentPendingIntent) {

        Notification.Builder nb = new Notification.Builder(context);


        nb.setAutoCancel(autocancel).setContentInfo(contentInfo).setContentTitle(contentTitle).setContentText(contentText);

        // On Marshmallow and up the resource becomes the large icon and the small icon is a
        // transparent color; below that the same resource is the small icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Icon icon = Icon.createWithResource(context, bigIconResource);
            nb.setLargeIcon(icon);
            nb.setSubText(contentSubText);
            nb.setSmallIcon(android.R.color.transparent);
        } else {
            nb.setSmallIcon(bigIconResource);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // QUALIFY_BIG is reused as a character count here: only text of 17 or more characters
            // gets the expandable big text style.
            if (contentText != null && contentText.length() > QUALIFY_BIG) {
                nb.setStyle(new Notification.BigTextStyle().bigText(contentText));
            }
        }

        if (contentPendingIntent != null) {
            nb.setContentIntent(contentPendingIntent);
        }

        // Without a timestamp the builder keeps its own default time.
        if (timestamp != NO_TIMESTAMP) {
            nb.setWhen(timestamp);
        }

        return nb;
    }

    /**
     * retrieve notification manager
     *
     * @param context context
     * @return notification manager
     */
    public static NotificationManager getNotificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * launch notification
     *
     * @param context        context
     * @param notificationId notification id
     * @param notification   notification
     */
    public static void notify(Context context, int notificationId, Notification notification) {
        NotificationManager notificationManager = getNotificationManager(context);
        notificationManager.notify(notificationId, notification);
    }

    /**
     * launch notification
     *
     * @param context        context
     * @param tag            notification tag
     * @param notificationId notification id
     * @param notification   notification
     */
    public static void notify(Context context, String tag, int notificationId, Notification notification) {
        NotificationManager notificationManager = getNotificationManager(context);
        notificationManager.notify(tag, notificationId, notification);
    }

    /**
     * rip notification
     *
     * @param notification notification
     * @return array list
     */

    public static List<RippedNotification> rippNotification(Notification notification) {
        List<RippedNotification> _rippedList = new ArrayList<RippedNotification>();

        int TITLE        = android.R.id.title; //to get Title
        int INFO         = 16909082; //seems to be non accessible
        int TEXT         = Resources.getSystem().getIdentifier("text", "id", "android"); //to get the Text

    /*
    * The notification uses a RemoteViews object to present in th ui, so
    * I simply inspect the object to get the actual elements.
    */
        RemoteViews views = notification.contentView;
        // A notification without contentView fails here, outside the try, and the exception
        // reaches the caller.
        Class remoteViewsClass = views.getClass();

        try {
            Map<Integer, String> textByViewId = new HashMap<Integer, String>();
            Field[] outerFields = remoteViewsClass.getDeclaredFields();
            for (int i = 0; i < outerFields.length; i++) {
                // Only the "mActions" field is read, so the list holds at most one entry.
                if (!outerFields[i].getName().equals("mActions")) continue;

                outerFields[i].setAccessible(true);

                ArrayList<Object> actions = (ArrayList<Object>) outerFields[i]
                        .get(views);
                for (Object action : actions) {
                    Field innerFields[] = action.getClass().getDeclaredFields();

                    Object value = null;
                    Integer type = null;
                    Integer viewId = null;
                    // Every field of the action is made accessible, but only value, type and
                    // viewId are kept.
                    for (Field field : innerFields) {
                        field.setAccessible(true);
                        if (field.getName().equals("value")) {
                            value = field.get(action);
                        } else if (field.getName().equals("type")) {
                            type = field.getInt(action);
                        } else if (field.getName().equals("viewId")) {
                            viewId = field.getInt(action);
                        }
                    }

                    // An action with no "type" field leaves type null; unboxing it throws, and the
                    // catch below ends the scan with whatever was collected.
                    if (type == 9 || type == 10) {
                        // A later action for the same view id replaces the text of an earlier one.
                        textByViewId.put(viewId, value.toString());
                    }
                }

                //Title!
                String title = textByViewId.get(TITLE);

                //info of the notification
                String info = textByViewId.get(INFO);

                //Text of the notification
                String text = textByViewId.get(TEXT);
                RippedNotification rippedNotification = new RippedNotification(title,info,text);

                _rippedList.add(rippedNotification);

                if(getLogger().isDebugEnabled()) {
                    getLogger().debug("title is: " + title);
                    getLogger().debug("info is: " + info);
                    getLogger().debug("text is: " + text);
                }
            }

        } catch (Exception e) {
            // Any reflection failure is swallowed, so the result may be empty or partial.
            e.printStackTrace();
        }

        return _rippedList;
    }

    /**
     * notification class
     *
     */
    public static class RippedNotification {
        private final String _title;
        private final String _info;
        private final String _text;

        public RippedNotification(String title, String info, String text) {
            this._title = title;
            this._info  = info;
            this._text  = text;
        }
    }

    public Notification appendNonCancel(Notification notification, final String title, final String info) {

        // Clears the auto cancel bit so the notification stays after being clicked.
        setFlag(notification, Notification.FLAG_AUTO_CANCEL, false);

        // The bundle is the notification's own, so the puts change the passed object; it is null
        // when the reflective read fails before KitKat.
        Bundle oldExtras = getNotificationExtrasOrNull(notification);

        oldExtras.putString(Notification.EXTRA_TITLE, title);
        oldExtras.putString(Notification.EXTRA_INFO_TEXT, info);

        return notification;

    }

    public static void setFlag(Notification notification, int mask, boolean value) {
        if (value) {
            // Example: flags 0x11 with mask 0x10 and value false leaves 0x01; with true, 0x01
            // becomes 0x11.
            notification.flags |= mask;
        } else {
            notification.flags &= ~mask;
        }
    }


    private static void dumpNotification(Notification notification) {
        Bundle extras = getNotificationExtrasOrNull(notification);
        for (String key : extras.keySet()) {
            // getString returns null for values that are not strings.
            String value = extras.getString(key);
            getLogger().debug("Extra '" + key + "': '" + value + "'");
        }
    }

    public static Bundle getNotificationExtrasOrNull(Notification notification) {
        Bundle extras = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            extras = notification.extras;
        } else {
            // extras field is not public before KitKat, read it via reflection
            Class<Notification> notificationClass = Notification.class;
            try {
                Field extrasField = notificationClass.getDeclaredField("extras");
                extrasField.setAccessible(true);
                // Returns null when the field is missing or cannot be read.
                return (Bundle) extrasField.get(notification);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return extras;
    }


}
