/*
 * Starts, stops, binds to and checks services by class. Each operation is offered as a static
 * method taking a context, and most also as an instance method using a weakly held context. When
 * strict debug is on, start and stop log the service name and the calling class, and binding logs
 * its outcome. Running checks scan the activity manager's list of running services.
 */
package pl.torvavik.base.android.service2;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import ch.qos.logback.classic.Logger;

import java.lang.ref.WeakReference;

import pl.torvavik.base.common.logging.core.RootLogger;
import pl.torvavik.base.common.utils.StackTraceInfo;
import pl.torvavik.projects.android.datezone.services.user_panel.notifications.NotificationsService;

public class ServiceHelper {

protected static Logger getLogger() {
    return RootLogger.get().getRootLogger();
}

protected static boolean isStrictDebugEnabled() {
    return RootLogger.get().isStrictDebugEnabled();
}

public static final int DEFAULT_FLAGS = 0;
    /**
     * Weak so the helper does not keep its context alive; once the context is collected,
     * getContext returns null, and the instance start and stop return null and false.
     */
    private final WeakReference<Context> contextRef;
    public Context getContext() {
        return contextRef != null ? contextRef.get() : null;
    }

    public ServiceHelper(Context c){
        contextRef = new WeakReference<>(c);
    }

    public  ComponentName startService(Class<?> service) {
        return startService(getContext(), service);
    }

    public static ComponentName startService(Context context, Class<?> service) {
        if(isStrictDebugEnabled()) {
            getLogger()
                    .info("Starting service {} by {}",
                            service.getSimpleName(),
                            StackTraceInfo.getInvokingClassName());
        }
        // startService returns the started component's name; this method returns null when there
        // is no context.
        return context != null ? context.startService(new Intent(context, service)) : null;
    }

    public  boolean stopService(Class<?> service) {
        return stopService(getContext(), service);
    }

    public static boolean stopService(Context context, Class<?> service) {
        if(isStrictDebugEnabled()) {
            getLogger()
                    .info("Stopping service {} by {}",
                            service.getSimpleName(),
                            StackTraceInfo.getInvokingClassName());
        }
        return context != null && context.stopService(new Intent(context, service));
    }

    public boolean isMyServiceRunning(Class<?> service) {
        return isMyServiceRunning(getContext(), service);
    }

    public static boolean isMyServiceRunning(Context context,Class<?> service) {
        boolean result = false;
        // The context must be non-null here, since this method has no null check before using it.
        ActivityManager manager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE requests every running service. Matching is by fully qualified class
        // name, so the result is true if any entry has that name.
        for (ActivityManager.RunningServiceInfo s : manager
                .getRunningServices(Integer.MAX_VALUE)) {
            if (service.getName().equals(s.service.getClassName())) {
                result = true;
            }
        }
        return result;
    }

    public static boolean bindIfStarted(Context context, ServiceConnection connection, Class<?> service) {

        if(isStrictDebugEnabled()) {
            getLogger()
                    .debug("Binding to service without auto create... ");
        }

        Intent i = new Intent(context, service);
        // Flags 0 leaves out BIND_AUTO_CREATE, so binding never starts the service: it succeeds for
        // any declared service and connects once the service is created.
        boolean result = context.bindService(i,connection, DEFAULT_FLAGS);

        // Both messages depend on strict debug; the else branch is also reached when binding
        // succeeded with strict debug off, and then it logs nothing.
        if(result && isStrictDebugEnabled()) {
            getLogger()
                    .debug("Found a pre-existing service - bound created");
        } else if(isStrictDebugEnabled()) {
            getLogger()
                    .debug("No pre-existing service - bound creation skipped");
        }
        return result;
    }


    /**
     * Checks for a running service among the running services: binding without auto-create
     * succeeds for any declared service, running or not.
     */
    public static boolean isRunning(final Context context, Class<NotificationsService> service){
        return isMyServiceRunning(context, service);
    }

}
