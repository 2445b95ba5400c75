/*
 * Supplies service plumbing from one SessionBinder created on first use: onBind returns it, and
 * the handler, session manager and settings are read from it. The lifecycle hooks and the start
 * callback are left empty for subclasses.
 */
package pl.torvavik.base.android.service2;

import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import pl.torvavik.base.android.service.ComponentBinder;
import pl.torvavik.base.android.service.SessionBinder;
import pl.torvavik.os.client.SessionManager2;
import pl.torvavik.os.settings.AppConfig;

/**
 * Base service exposing the handler, session manager and settings
 * of its lazily created session binder.
 */
public abstract class BinderService extends LoggingService implements SessionBinder.SessionService {
    @Override
    public Handler getHandler() {
        return hasBinder() ? getBinder().getHandler() : null;
    }

    @Override
    public SessionManager2 getSessionManager() {
        return hasBinder() ? getBinder().getSessionManager() : null;
    }

    @Override
    public AppConfig getSettings() {
        return hasBinder() ? getBinder().getSettings() : null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return getBinder();
    }

    /**
     * Package-visible; created lazily by getBinder and then kept for the service's lifetime.
     */
    ComponentBinder _binder;
    @Override
    public ComponentBinder getBinder() {
        if(_binder == null){
            _binder = new SessionBinder(this);
        }
        return _binder;
    }

    @Override
    public boolean hasBinder() {
        // getBinder creates the binder when it is absent and never returns null, so this call
        // creates it if needed and then returns true.
        return getBinder() != null;
    }


    @Override
    public void onCreateService() {

    }

    @Override
    public void onStopService() {

    }

    @Override
    protected void onStartServiceReceived(Intent intent, int flags, int startId) {

    }
}
