/*
 * Receives Firebase Cloud Messaging messages and logs their sender, recipient, data payload and
 * notification body. It then forwards each message to the remote user session of an injected
 * session manager. Before delivery, the message is wrapped together with the current user into an
 * ExMessage tagged with UserMessage.class. Until setSessionManager is called, or while the manager
 * has no remote user session, messages are only logged.
 */
package pl.torvavik.os.android.firebase;

import ch.qos.logback.classic.Logger;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.util.Map;

import pl.torvavik.base.common.logging.core.RootLogger;
import pl.torvavik.monitoring.ExMessage;
import pl.torvavik.os.client.RemoteUserSession2;
import pl.torvavik.os.client.SessionManager2;
import pl.torvavik.os.client.User2;
import pl.torvavik.projects.android.datezone.dao.usr.UserMessage;

public class FirebaseMsgService extends FirebaseMessagingService{

    private static Logger getLogger() {
        return RootLogger.get().getRootLogger();
    }

    /**
     * Stays null unless injected through setSessionManager. onMessageReceived reads it for each
     * message, so it can be set after the service has started.
     */
    private SessionManager2 _sessionManager;

    /**
     * set session manager to enable operation while declared service with no session manager
     * @param _sessionManager session manger to be inserted
     */
    public void setSessionManager(SessionManager2 _sessionManager) {
        this._sessionManager = _sessionManager;
    }

    /**
     * get declared session manager
     * @return session manager
     */
    protected SessionManager2 getSessionManager() {
        return _sessionManager;
    }

    /**
     * logs the received message and delivers it to the remote user session
     * @param remoteMessage received message
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // A null message is ignored after the superclass call.
        if(remoteMessage !=null) {
            final String from = remoteMessage.getFrom();
            final String to = remoteMessage.getTo();
            getLogger().debug("Remote message from: {} to: {} received",from,to);
            remoteMessage.d();
            remoteMessage.h();
            remoteMessage.g();
            remoteMessage.e();
            remoteMessage.f();
            Map<String, String> data = remoteMessage
                   .getData();
            // Only a non-empty data map is logged.
            if (data != null && data.size() > 0) {
                getLogger().debug("Message Notification Data: {}", data);
            }
            RemoteMessage.Notification notification = remoteMessage.getNotification();
            if(notification !=null) {
                String notificationBody = notification.getBody();
                getLogger().debug("Message Notification Body: {}", notificationBody);
            }
            SessionManager2 sessionManager2 = getSessionManager();
            // Without a session manager the message has already been logged and is otherwise
            // dropped.
            if(sessionManager2 !=null) {
                // The current user is passed to ExMessage as returned, without a null check.
                User2 user = sessionManager2.getCurrentUser();
                RemoteUserSession2 userSession = sessionManager2.getRemoteUserSession();
                if (userSession !=null) {
                    try {
                        // If construction or delivery fails with GeneralSecurityException or
                        // UnsupportedEncodingException, only a stack trace is printed. The message
                        // is then dropped and the method returns normally.
                        ExMessage out = new ExMessage(UserMessage.class, user, remoteMessage);
                        userSession.deliverExMessage(out);
                    } catch (GeneralSecurityException e) {
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Adds nothing to the superclass behaviour and does not set the session manager.
     */
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
