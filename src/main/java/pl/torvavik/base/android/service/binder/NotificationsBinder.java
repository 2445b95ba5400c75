package pl.torvavik.base.android.service.binder;

import pl.torvavik.base.android.service.ComponentBinder;

/**
 * A binder that the app's session connection hands the session manager and settings when it
 * binds (SessionManagerServicesConnection): every {@link pl.torvavik.base.android.service.SessionBinder},
 * so the notifications service and the services made on {@code BinderService} get them.
 */
public interface NotificationsBinder extends ComponentBinder {
}
