/*
 * Fixes the service lifecycle as final methods that log and then delegate to hooks. onCreate calls
 * onCreateService, onStartCommand passes each start to onStartServiceReceived and returns what
 * getStartMode returns, and stopService logs before calling the framework. Subclasses change
 * behavior only through those hooks and getServiceName.
 */
package pl.torvavik.base.android.service2;

import android.app.Service;
import android.content.Intent;

import ch.qos.logback.classic.Logger;

import pl.torvavik.base.common.logging.core.RootLogger;

public abstract class LoggingService extends AbstractService {
    protected static Logger getRootLogger() {
        return RootLogger.get().getRootLogger();
    }


    @Override
    public final void onCreate() {
        super.onCreate();
        getRootLogger().trace(getServiceName()+" Service onCreate() .");
        onCreateService();
        getRootLogger().trace(getServiceName()+" Service onCreated() done.");
     
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        Logger l = getRootLogger();
        l.trace(getServiceName(), " Service: received start id "
                        + startId
                        + ": "
                        + intent);
        // The start is handled before the start mode is chosen, so the hook sees every intent,
        // including a null one.
        onStartServiceReceived(intent, flags, startId);
        return getStartMode(intent);
    }

    @Override
    public final boolean stopService(Intent name) {
        getRootLogger().trace(getServiceName()+" Service Request to Stop!");
        return super.stopService(name);
    }

    /**
     * <p>Dobierz specjalny tryb uruchamiania</p>
     * <p>W zależności od uruchomienia usługi ({@link Service#onCreate()}</p>
     * <p>oraz zależność kontekstu używającego te usługę - 
     * decyduj o sposobie uruchamiania usługi</p>
     * @param intent {@link Intent}
     * @return {@link Service#START_NOT_STICKY}
     */
    @Override
    protected int getStartMode(Intent intent) {
        getRootLogger().debug("... getStartMode in {}",getServiceName());
        // Per the logged message, a null intent marks an automatic restart by the system; the
        // service then stops itself, and the non-sticky mode keeps it from being recreated.
        if(intent == null) {
            getRootLogger().warn(
                    " {} was stopped and automatically restarted with null intent by the system. Stopping now.",
                    getServiceName());
            stopSelf();
        }
        return Service.START_NOT_STICKY;
    }
}
