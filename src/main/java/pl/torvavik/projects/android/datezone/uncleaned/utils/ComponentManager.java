/*
 * Switches the app's broadcast receivers and services on and off as a group, and toggles single
 * manifest components through PackageManager. start registers receivers and then enables receivers
 * and services from the given AppConfig. stop goes the other way: it stops services, disables
 * services and receivers, and then unregisters receivers. Each step wraps the given context in a
 * new ReceiverManager or ServiceController, so nothing is kept between calls.
 */
package pl.torvavik.projects.android.datezone.uncleaned.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import ch.qos.logback.classic.Logger;

import pl.torvavik.base.android.receivers.ReceiverManager;
import pl.torvavik.base.common.logging.core.RootLogger;
import pl.torvavik.base.common.utils.StackTraceInfo;
import pl.torvavik.os.settings.AppConfig;
import pl.torvavik.projects.android.datezone.services.ServiceController;

public class ComponentManager {

    private static Logger getLogger() {
        return RootLogger.get().getRootLogger();
    }

    /**
     * Registers receivers first and only then enables them together with services; stop undoes
     * these steps in the reverse order.
     */
    public static void start(final Context context, final AppConfig settings) {
        registerAllComponents(context, settings);
        enableAllComponents(context, settings);
    }

    /**
     * Running services are stopped before they are disabled, and receivers are unregistered as the
     * last step.
     */
    public static void stop(final Context context) {
        stopAllComponents(context);
        disableAllComponents(context);
        unregisterAllComponents(context);
    }

    public static void enableAllComponents(final Context context, final AppConfig settings) {
        new ReceiverManager(context).enableReceivers(settings);
        new ServiceController(context).enableServices(settings);

    }

    public static void disableAllComponents(final Context context) {
        new ServiceController(context).disableServices();
        new ReceiverManager(context).disableReceivers();
        new ReceiverManager(context).unregisterAllReceivers();
    }

    public static void stopAllComponents(final Context context) {
        new ServiceController(context).stopServices();
    }

    public static void registerAllComponents(final Context context, final AppConfig settings) {
        new ReceiverManager(context).registerAllReceivers();
    }

    private static void unregisterAllComponents(final Context context) {
        new ReceiverManager(context).unregisterAllReceivers();
    }

    public static void enableComponent(final Context context, final Class<?> componentClass)
            throws IllegalArgumentException {
        changeComponentState(context, componentClass, true);
    }

    public static void disableComponent(final Context context, final Class<?> componentClass) {
        changeComponentState(context, componentClass, false);
    }

    /**
     * Maps enable to COMPONENT_ENABLED_STATE_ENABLED or COMPONENT_ENABLED_STATE_DISABLED and
     * writes that state for componentClass in this app's package. DONT_KILL_APP keeps the running
     * process alive after the change.
     */
    public static void changeComponentState(final Context context, final Class<?> componentClass,
                                            final boolean enable) throws IllegalArgumentException {
        String componentState = enable ? "Enabling" : "Disabling";
        int newComponentState = enable ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED :
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        // The log line names the calling class found by StackTraceInfo. It prints "null" for a
        // missing class instead of failing.
        getLogger().debug(componentState + " component {} request from {}",
                componentClass != null ? componentClass.getSimpleName() : "null",
                StackTraceInfo.getInvokingClassName());

        ComponentName componentName = null;
        PackageManager pm = null;
        if (context != null) {
            componentName = new ComponentName(context, componentClass);
        }

        if (context != null) {
            pm = context.getPackageManager();
        }

        // If the context or its package manager is null, no state is changed and only an error is
        // logged.
        if (context != null && pm != null) {
            pm.setComponentEnabledSetting(componentName, newComponentState,
                    PackageManager.DONT_KILL_APP);
        } else {
            getLogger().error("{} component failed as either pm or context null", componentState);
        }
    }

}
