package pl.torvavik.os.client;

import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;

/**
 * Binds and unbinds the session's background services (conversations, unread messages,
 * notifications, profile parsing).
 */
public interface ServicesConnection {

    /**
     * @return the handler told about the state of the services
     */
    Handler getHandler();

    boolean bindConversationService(Context context);

    boolean bindUnreadMessageService(Context context);

    boolean bindNotificationService(Context context);

    boolean bindParseUserProfileService(Context context);

    /**
     * Unbinds every service bound for the owner's context.
     */
    void doUnbindServices(Context contextOwner);

    void setAllowReconnect(boolean allowReconnect);

    boolean isNotServiceStarted();

    void setNotServiceStarted(boolean notServiceStarted);

    /**
     * Starts (binds) or stops the notification service.
     */
    void setNotificationServiceEnabled(boolean enable);

    ComponentName doStarNotificationsService();
}
