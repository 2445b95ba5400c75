package pl.torvavik.base.android.service.binder;

import pl.torvavik.base.android.service.SessionBinder;

/**
 * Binder of the notifications service: a session binder, so the service gets the session manager
 * and settings when a client binds to it.
 */
public class NotificationsBinder extends SessionBinder {

    public NotificationsBinder(SessionService iService) {
        super(iService);
    }
}
