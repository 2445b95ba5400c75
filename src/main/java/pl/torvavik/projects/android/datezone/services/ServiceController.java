/*
 * Groups control of four background service components (profile, conversation list, unread count,
 * notifications) around a held Context, and routes notification posting and dismissal. Enabling
 * and disabling act on all four components, while start and stop methods act on single services.
 * sendNotification and dismissNotification first check whether NotificationsService is running. If
 * it is, they bind to it and pass the work through its NotificationsServiceBridge binder;
 * otherwise they call the system NotificationManager directly. Binding is asynchronous, so the
 * bound path returns before the notification is actually posted or cancelled.
 */
package pl.torvavik.projects.android.datezone.services;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import pl.torvavik.base.android.service2.ServiceHelper;
import pl.torvavik.base.android.utils.intents.UtilsIntent;
import pl.torvavik.base.android.utils.intents.UtilsPendingIntent;
import pl.torvavik.base.android.utils.notifications.UtilsNotifications;
import pl.torvavik.os.settings.AppConfig;
import pl.torvavik.projects.android.datezone.services.user_panel.mail.ConversationListService;
import pl.torvavik.projects.android.datezone.services.user_panel.mail.UnreadMessagesService;
import pl.torvavik.projects.android.datezone.services.user_panel.notifications.NotificationsService;
import pl.torvavik.projects.android.datezone.services.user_panel.notifications.NotificationsServiceBridge;
import pl.torvavik.projects.android.datezone.services.user_panel.profile.ParseUserProfileService;
import pl.torvavik.projects.android.datezone.uncleaned.utils.ComponentManager;

public class ServiceController extends ServiceHelper {
    public ServiceController(Context context) {
        super(context);
    }

    /**
     * The four enables run in order with no try blocks. An IllegalArgumentException from one
     * therefore skips the ones after it, unlike disableServices, where each step runs on its own.
     */
    public void enableServices(AppConfig settings) {
        /*uaktywnienie usługi pobierającej profil*/
        enableDownloadParseUserProfileService();
        /*uaktywnienie usługi pobierającej konwersacje */
        enableConversationListService();
        /*uaktywnienie usługi pobierającej liczbę nieprzec. kom.*/
        enableUnreadMessagesService();
        /*uaktywnienie usługi pobierającej powiadomienia*/
        enableDzNotificationsService();
    }

    /**
     * Each disable runs in its own try, so one failure does not stop the rest. Each one
     * catches IllegalArgumentException and logs it.
     */
    public void disableServices() {
        /*wyłączenie usługi pobierającej profil*/
        try {
            disableDownloadParseUserProfileService();
        } catch (IllegalArgumentException iae) {
            getLogger().warn(iae.getMessage());
        }
        /*wyłączenie usługi pobierającej konwersacje */
        try {
            disableConversationListService();
        } catch (IllegalArgumentException iae) {
            getLogger().warn(iae.getMessage());
        }
        /*wyłączenie usługi pobierającej liczbę nieprzec. kom.*/
        try {
            disableUnreadMessagesService();
        } catch (IllegalArgumentException iae) {
            getLogger().warn(iae.getMessage());
        }
        /*wyłączenie usługi pobierającej powiadomienia*/
        try {
            disableDzNotificationsService();
        } catch (IllegalArgumentException iae) {
            getLogger().warn(iae.getMessage());
        }

    }

    /**
     * Only the notifications service is stopped here; the other three are left as they are.
     */
    public void stopServices() {
        /*zatrzymanie usługi powiadomień*/
        stopDZNotificationService();
    }

    private void enableDownloadParseUserProfileService() throws IllegalArgumentException {
        ComponentManager.enableComponent(getContext(), ParseUserProfileService.class);
    }


    private void disableDownloadParseUserProfileService() throws IllegalArgumentException {
        ComponentManager.disableComponent(getContext(), ParseUserProfileService.class);
    }

    /**
     * Goes through the base helper's startService with an explicit context.
     * startUnreadMessagesService uses the overload without one.
     */
    public ComponentName startDownloadParseUserProfileService() throws IllegalArgumentException
    {
        return startService(getContext(),ParseUserProfileService.class);
    }



    private void enableConversationListService() throws IllegalArgumentException {
        ComponentManager.enableComponent(getContext(), ConversationListService.class);
    }

    private void disableConversationListService() throws IllegalArgumentException {
        ComponentManager.disableComponent(getContext(), ConversationListService.class);

    }
    public ComponentName startConversationListService()
    {
        return startService(getContext(), ConversationListService.class);
    }


    private void enableUnreadMessagesService() throws IllegalArgumentException {
        ComponentManager.enableComponent(getContext(), UnreadMessagesService.class);
    }

    private void disableUnreadMessagesService() throws IllegalArgumentException {
        ComponentManager.disableComponent(getContext(), UnreadMessagesService.class);
    }

    private void enableDzNotificationsService() throws IllegalArgumentException {
        ComponentManager.enableComponent(getContext(), NotificationsService.class);
    }

    private void disableDzNotificationsService() throws IllegalArgumentException {
        ComponentManager.disableComponent(getContext(), NotificationsService.class);
    }


    public ComponentName startNotificationService()
    {
        // The service starts only when START_ALLOWED_KEY is set, as SessionManagerServicesConnection sends it.
        Context context = getContext();
        // Returns null when no context is held. Otherwise it returns the ComponentName from
        // Context.startService, which Android also sets to null when the service cannot be found.
        return context != null ? context.startService(new Intent(context, NotificationsService.class)
                .putExtra(NotificationsService.START_ALLOWED_KEY, true)) : null;
    }

    private void stopDZNotificationService() {
        try {
            // The stop request is a PendingIntent built by UtilsIntent and sent, rather than a
            // direct stopService call. A null intent means nothing is sent. A cancelled intent is
            // logged and swallowed.
            PendingIntent sutDownNotificationServicePendingIntent = UtilsIntent.getShutDownNotificationServicePendingIntent(
                    getContext(),
                    666
            );

            if (sutDownNotificationServicePendingIntent != null) {

             sutDownNotificationServicePendingIntent.send();

            }

        } catch (PendingIntent.CanceledException e) {
            getLogger().error(e.getMessage());
        }
    }

    public ComponentName startUnreadMessagesService()
    {
        return startService(UnreadMessagesService.class);
    }

    public void sendNotification(
            int requestId
            , String tag
            , Notification notification
            , Intent laterConvertedToPending
            , int intentForType
            , int flags)
    {
        // Instance form of the static method below, using the held context.
        sendNotification(getContext(),requestId,tag,notification,laterConvertedToPending,intentForType,flags);
    }

    public static void sendNotification(
            Context context,
            int requestId
            , String tag
            , Notification notification
            , Intent laterConvertedToPending
            , int intentForType
            , int flags)
    {
        getLogger().debug("Going to send notification  id {} ...",requestId);
        getLogger().trace("... determining if notification service is running...");
        // The running check picks the route. dismissNotification makes the same choice but uses
        // isMyServiceRunning.
        boolean notificationServiceRunning = isRunning(context,NotificationsService.class);
        if(notificationServiceRunning) {
            getLogger().trace("... yes/sending notification via notification service...");
            sendNotificationViaNotificationService
            (context,requestId,tag,notification,laterConvertedToPending,intentForType,flags);
        } else {
            getLogger().trace("... no/sending notification via notification manager...");
            sendNotificationViaNotificationManager(
                    context,requestId,tag,notification,laterConvertedToPending,intentForType,flags);
        }
    }

    private static void  sendNotificationViaNotificationManager(

            Context context
            ,int requestId
            , String tag
            , Notification notification
            , Intent laterConvertedToPending
            , int intentForType
            , int flags) {

        // requestId is used both as the PendingIntent request code and, below, as the notification
        // id, together with tag.
        PendingIntent pi = UtilsPendingIntent.createPendingIntent(
                context,
                laterConvertedToPending,
                intentForType,
                requestId,
                flags
        );
        // Overwrites any contentIntent already set on the passed notification.
        notification.contentIntent = pi;
        // The tag and requestId pair identifies the posted notification. dismissNotification
        // cancels it with the same pair.
        UtilsNotifications.getNotificationManager(context).notify(tag,requestId, notification);
    }

    private void  sendNotificationViaNotificationService
            (int requestId
                    , String tag
                    , Notification notification
                    , Intent laterConvertedToPending
                    , int intentForType
                    , int flags) {
        sendNotificationViaNotificationService(getContext(),requestId,tag,notification,laterConvertedToPending,intentForType,flags);
    }

    private static void  sendNotificationViaNotificationService
            (
                    final Context context
                    , final int requestId
                    , final String tag
                    , final Notification notification
                    , final Intent laterConvertedToPending
                    , final int intentForType
                    , final int flags) {

        // Flags 0 means no BIND_AUTO_CREATE, so the connection is made only if the service already
        // exists. This matches the running check that chose this route.
        context.bindService(new Intent(context, NotificationsService.class),new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // Only a local binder implementing the bridge is used. For any other binder, this
                // callback sends nothing.
                if(service !=null &&
                        (NotificationsServiceBridge.class).isAssignableFrom(service.getClass())) {
                    NotificationsServiceBridge notifyBinder = (NotificationsServiceBridge) service;
                    boolean handled = notifyBinder.sendInternalNotification(
                            notification,
                            requestId,
                            tag,
                            laterConvertedToPending,
                            intentForType,
                            flags
                    );
                    // A false result from the bridge falls back to NotificationManager, so the
                    // notification is still posted.
                    if(!handled) {
                        getLogger().warn("... falling back on not handled notification via notification service and sending notification via notification manager...");
                        sendNotificationViaNotificationManager(context,requestId,tag,notification,laterConvertedToPending,intentForType,flags);
                    } else {
                        if(isStrictDebugEnabled()) {
                            getLogger().trace("... notification was  handled via notification service!");
                        }
                    }
                    // Unbinds right after one send, so each notification makes its own short-lived
                    // binding.
                    context.unbindService(this);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        }, 0);
    }

    private void dismissNotificationViaNotificationService(int notificationId,String tag) {
        dismissNotificationViaNotificationService(getContext(),notificationId,tag);
    }

    private static void dismissNotificationViaNotificationService(final Context context,final int notificationId, final String tag) {
        // Also binds with flags 0, so it connects only to an already running service.
        context.bindService(new Intent(context, NotificationsService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                if(context != null) {
                    // The dismissal runs on the binder reference this callback received, after
                    // unbinding. Dismissal goes through the bridge only when the binder implements
                    // it.
                    context.unbindService(this);
                }
                if(service !=null &&
                        (NotificationsServiceBridge.class).isAssignableFrom(service.getClass())) {
                    NotificationsServiceBridge notifyBinder = (NotificationsServiceBridge) service;
                    notifyBinder.dismissInternalNotification(notificationId,tag);
                }

            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        }, 0);
    }

    /**
     * Static entry point mirroring sendNotification. The debug and trace logs are written only
     * when strict debug is enabled.
     */
    public static void dismissNotification(Context context, int notificationId,String tag) {
        if(isStrictDebugEnabled()) {
            getLogger().debug("Going to dismiss notification id: {} ...",notificationId);
        }

        if(isStrictDebugEnabled()) {
            getLogger().trace("... determining if notification service is running...");
        }

        boolean notificationServiceRunning = isMyServiceRunning(context, NotificationsService.class);
        if(notificationServiceRunning) {
            if(isStrictDebugEnabled()) {
                getLogger().trace("... yes/dismissing notification via notification service...");
            }
            dismissNotificationViaNotificationService(context,notificationId,tag);
        } else {
            if(isStrictDebugEnabled()) {
                getLogger().trace("... no/dismissing notification via notification manager...");
            }
            // Cancels by the same tag and id pair used in notify, so both must match what was
            // posted.
            UtilsNotifications.getNotificationManager(context).cancel(tag,notificationId);
        }
    }
}
