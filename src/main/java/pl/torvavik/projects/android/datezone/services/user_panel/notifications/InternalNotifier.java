/*
 * Declares how components post and dismiss internal notifications, addressed by request type and
 * additional text, on top of the component binder.
 */
package pl.torvavik.projects.android.datezone.services.user_panel.notifications;

import android.app.Notification;
import android.content.Intent;

public interface InternalNotifier extends pl.torvavik.base.android.service.ComponentBinder {
    boolean sendInternalNotification(Notification notification, int requestType, String aditionalInfo, Intent intent, int intentForType, int flags);
    void dismissInternalNotification(int requestType, String aditionalInfo);
}
