/*
 * Handles broadcasts from notification actions and builds the PendingIntents that send them.
 * onReceive routes by intent action: the global action cancels the notification whose id is in the
 * extras. The DZ action reads a sub-action extra and starts the notification service through
 * ServiceController only for the start sub-action. The static factories set the action, extras
 * and, for DZ, the data that onReceive then reads, so a new action or sub-action needs both a
 * factory value and a switch case.
 */
package pl.torvavik.projects.android.datezone.uncleaned.receivers.user_panel;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import pl.torvavik.projects.android.datezone.services.ServiceController;

public class NotificationCancelReceiver extends BroadcastReceiver {
    /**
     * Used when the caller gives no id: it is the fallback for a missing id extra and the request
     * code of the id-less DZ intent.
     */
    private static final int NO_ID = -1;

    public static final String NOTIFICATION_ID = "notificationId_key";
    public static final String NOTIFICATION_ACTION_GLOBAL = "globalNotifiAction";
    public static final String NOTIFICATION_ACTION_DZ = "dzNotifiAction";
    private static final String NOTIFICATION_ACTION_EMPTY = "emptyNotificationAction";
    private static final String NOTIFICATION_SUBACTION_KEY = "notifiSubActionKey";
    public static final String NOTIFICATION_SUBACTION_START = "notifiSubActionStart";
    public static final String NOTIFICATION_SUBACTION_STOP = "notifiSubActionStop";
    private static final String NOTIFICATION_SUBACTION_EMPTY = "notifiSubActionEmpty";

    @Override public void onReceive(Context context, Intent intent) {
        // A null action is mapped to the empty constant because switching on a null String throws
        // NullPointerException; the empty action and any unknown one do nothing.
        String notifiAction = (intent.getAction() != null)
                ? intent.getAction():NOTIFICATION_ACTION_EMPTY;
        switch (notifiAction) {
            case NOTIFICATION_ACTION_GLOBAL:
                onGlobalReceived(context,intent);
                break;
            case NOTIFICATION_ACTION_DZ:
                onDzReceived(context,intent);
                break;
            case NOTIFICATION_ACTION_EMPTY:
            default:break;
        }
    }

    private void onDzReceived(Context context, Intent intent) {
        String subActionKey = intent.getStringExtra(NOTIFICATION_SUBACTION_KEY);
        // Same null guard as in onReceive; the stop sub-action and unknown values fall to the
        // default case and do nothing here.
        subActionKey = (subActionKey==null)?NOTIFICATION_SUBACTION_EMPTY:subActionKey;
        switch(subActionKey) {
            case NOTIFICATION_SUBACTION_START:
                ServiceController serviceController = new ServiceController(context);
                serviceController.startNotificationService();
                break;
            case NOTIFICATION_SUBACTION_EMPTY:break;
            default:
        }
    }

    private void onGlobalReceived(Context context, Intent intent) {
        // Without the id extra, NO_ID (-1) is passed to cancel.
        int notifiId = intent.getIntExtra(NOTIFICATION_ID, NO_ID);
        NotificationManager notifyMgr = (NotificationManager)context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notifyMgr.cancel(notifiId);
    }

    public static PendingIntent getDismissIntent(int notificationId, Context context) {
        Intent intent =  new Intent(context, NotificationCancelReceiver.class);
        intent.putExtra(NOTIFICATION_ID, notificationId);
        intent.setAction(NOTIFICATION_ACTION_GLOBAL);
        // The notification id is the request code, so each notification keeps its own dismiss
        // intent; FLAG_CANCEL_CURRENT only replaces an earlier one for the same id.
        PendingIntent cancelIntent = PendingIntent.getBroadcast(context, notificationId, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        return cancelIntent;
    }

    public static PendingIntent getDZNotificationServiceIntent(int notificationId, String actionType, Context context) {
        Intent intent = new Intent(context,NotificationCancelReceiver.class);
        intent.putExtra(NOTIFICATION_ID,notificationId);
        intent.setAction(NOTIFICATION_ACTION_DZ);
        intent.putExtra(NOTIFICATION_SUBACTION_KEY,actionType);
        // String.valueOf turns a null sub-action into the text "null", so the data Uri is still
        // built.
        intent.setData(Uri.fromParts("dz", String.valueOf(actionType), null));
        // DZ intents differ from dismiss intents by action, and from each other by the
        // notification id used as request code and by the sub-action in the data, so none
        // replaces another.
        PendingIntent notificationServicePI = PendingIntent.getBroadcast(context,notificationId,intent,PendingIntent.FLAG_CANCEL_CURRENT);
        return notificationServicePI;
    }

    /**
     * All intents made here share request code -1, so they are told apart only by their sub-action
     * data.
     */
    public static PendingIntent getDZNotificationServiceIntent(String actionType, Context context) {
        return getDZNotificationServiceIntent(NO_ID, actionType,context);
    }




}
