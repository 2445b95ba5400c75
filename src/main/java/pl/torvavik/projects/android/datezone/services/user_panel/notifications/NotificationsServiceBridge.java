/*
 * Binder handed to clients of the notifications service, forwarding each InternalNotifier call
 * unchanged to the listener service given at construction and returning its result. The same
 * listener is also passed to the session binder base as its session service.
 */
package pl.torvavik.projects.android.datezone.services.user_panel.notifications;

import android.app.Notification;
import android.content.Intent;

import pl.torvavik.base.android.service.SessionBinder;

public class NotificationsServiceBridge extends SessionBinder implements InternalNotifier {


    /**
     * Implemented by the service that actually shows or removes internal notifications.
     */
    public static interface NotificationsServiceListener extends SessionBinder.SessionService {
        boolean onInternalNotificationDelivered(Notification notification,
                                                 int requestType,
                                                 String customInfoAdditional,
                                                 Intent intent,
                                                 int intentForType,
                                                 int intentFlags);

        void onDismissNotificationInternal(int requestType, String tagPassed);
    }


    private NotificationsServiceListener notificationsListener;

    public NotificationsServiceBridge(NotificationsServiceListener notificationsService) {
        super(notificationsService);
        this.notificationsListener = notificationsService;
    }

    @Override
    public boolean sendInternalNotification(Notification n, int requestType, String customInfoAdditional, Intent intent, int intentForType, int intentFlags) {
        // Whether delivery succeeded is decided entirely by the listener.
        return notificationsListener.onInternalNotificationDelivered(n, requestType, customInfoAdditional, intent, intentForType, intentFlags);
    }

    @Override
    public void dismissInternalNotification(int requestType, String tagPassed) {
        notificationsListener.onDismissNotificationInternal(requestType, tagPassed);
    }
}
