package pl.torvavik.base.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import ch.qos.logback.classic.Logger;

import java.util.List;

import pl.torvavik.base.common.logging.core.RootLogger;
import pl.torvavik.base.common.utils.StackTraceInfo;
import pl.torvavik.os.settings.AppConfig;
import pl.torvavik.projects.android.datezone.receivers.RequestParseUserProfileReceiver;
import pl.torvavik.projects.android.datezone.uncleaned.receivers.user_panel.NotificationCancelReceiver;
import pl.torvavik.projects.android.datezone.uncleaned.utils.ComponentManager;

/**
 * Switches manifest-declared receiver components on and off through ComponentManager. It also
 * holds helpers for registering receivers at runtime. All work goes through the context given to
 * the constructor.
 */
public class ReceiverManager {

    private final Context context;

    private static Logger getLogger()
    {
        return RootLogger.get().getRootLogger();
    }

    /**
     * <h1>Constructor</h1>
     * Constructor for initializing context.
     *
     * @param context context used to enable, disable and broadcast to receivers.
     */
    public ReceiverManager(final Context context) {
        this.context = context;
    }

    /**
     * <h1>Enable parse user profile receiver</h1>
     * Enables the parse user profile receiver component.
     *
     * @throws IllegalArgumentException exception thrown if receiver with such class doesn't exists
     */
    private void enableParseUserProfileBroadcastReceiver() throws IllegalArgumentException {
        enableReceiver(context, RequestParseUserProfileReceiver.class);
    }

    /**
     * <h1>Disables parse user profile receiver</h1>
     * Disables the parse user profile receiver component.
     *
     * @throws IllegalArgumentException thrown if receiver with such class doesn't exists
     */
    private void disableParseUserProfileBroadcastReceiver() throws IllegalArgumentException {
        disableReceiver(context, RequestParseUserProfileReceiver.class);
    }


    /**
     * <h1>Enable receiver for cancelling notifications from notifications alerts bar</h1>
     * Enables the notification cancel receiver component.
     *
     * @throws IllegalArgumentException exception thrown if receiver with such class doesn't exists
     */
    private void enableNotificationCancelReceiver() throws IllegalArgumentException {
        enableReceiver(context, NotificationCancelReceiver.class);
    }

    /**
     * <h1>Disables receiver for cancelling notifications from notifications alerts bar</h1>
     * Disables the notification cancel receiver component.
     *
     * @throws IllegalArgumentException thrown if receiver with such class doesn't exists
     */
    private void disableNotificationCancelReceiver() throws IllegalArgumentException {
        disableReceiver(context, NotificationCancelReceiver.class);
    }

    @Deprecated
    private void enableConversationListReceiver() throws IllegalArgumentException {
    }

    @Deprecated
    private void disableConversationListReceiver() throws IllegalArgumentException {
    }

    @Deprecated
    private Intent registerConversationListReceiver() {
        return null;
    }


    /**
     * <h1>Enables component with given class</h1>
     * Enable component with given param
     *
     * @param context  context used to change the component state
     * @param receiver component to enable from android manifest
     */
    private static void enableReceiver(final Context context, final Class<?> receiver) {
        ComponentManager.enableComponent(context, receiver);
    }

    /**
     * <h1>Disables component with given class</h1>
     * Disables component with given param
     *
     * @param context  context used to change the component state
     * @param receiver component to disable from android manifest
     */
    private static void disableReceiver(final Context context, final Class<?> receiver) {
        ComponentManager.disableComponent(context, receiver);
    }

    /**
     * <h1>Enable receivers</h1>
     * Enables the parse user profile receiver if its component is enabled in settings,
     * and always the notification cancel receiver.
     *
     * @param settings settings checked for the component being enabled
     * @throws IllegalArgumentException exception thrown if receiver with such class doesn't exists
     */
    public void enableReceivers(AppConfig settings) {
        // Null settings, or component 302 not enabled in them, skips the parse user profile
        // receiver.
        if (settings != null && settings.isComponentEnabled(302)) {
            // An exception here propagates, and the notification cancel receiver is then not
            // enabled.
            enableParseUserProfileBroadcastReceiver();
        }
        // Enabled regardless of settings.
        enableNotificationCancelReceiver();
    }

    /**
     * <h1>Disables receivers</h1>
     * Disables the parse user profile and notification cancel receivers,
     * logging any failure.
     */
    public void disableReceivers() {
        // Each disable has its own try, so a failure in the first does not stop the second.
        try {
            disableParseUserProfileBroadcastReceiver();
        } catch (IllegalArgumentException iae) {
            // Only the message is logged; the stack trace is dropped.
            getLogger().error(iae.getMessage());
        }
        try {
            disableNotificationCancelReceiver();
        } catch (IllegalArgumentException iae) {
            getLogger().error(iae.getMessage());
        }
    }

    public void registerAllReceivers() {
    }

    public void unregisterAllReceivers() {
    }

    @Deprecated
    private void sendSelfUnregisterBroadcastToConversationReceiver() {
    }

    /**
     * Perform broadcast self unregistering for any receiver
     *
     * @param unregisterAction action broadcast action to send as self unregistering action
     */
    private void broadcastSelfUnregister(String unregisterAction) {
        getLogger().trace("Creating broadcast for self unregister... ");
        Intent unregisterBroadcast = new Intent();
        getLogger().trace("Setting broadcast action to {}", unregisterAction);
        unregisterBroadcast.setAction(unregisterAction);
        getLogger().trace("Setting category to {}", Intent.CATEGORY_DEFAULT);
        // An intent with a category matches only filters that list it. A receiver whose filter
        // lacks the default category does not get this broadcast.
        unregisterBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
        getLogger().trace("Sending broadcast to self unregister... ");
        // Plain broadcast: every matching receiver gets it, in no set order.
        context.sendBroadcast(unregisterBroadcast);
    }

    /**
     * Register receiver with filter built from given actions and the default category
     *
     * @param context context to register with
     * @param receiver receiver to register
     * @param actionsList actions added to the filter
     * @return sticky broadcast intent or null
     */
    private static Intent registerReceiver(Context context, BroadcastReceiver receiver, List<String> actionsList) {
        // An empty action list gives a filter with no actions, which matches no intent. A null
        // list throws NullPointerException in the loop.
        getLogger().info("Going to receiver {} by {}", receiver.getClass().getName(), StackTraceInfo.getInvokingClassName());
        getLogger().info("Creating filter for receiver ");
        IntentFilter intentFilter = new IntentFilter();
        for (String action : actionsList) {
            getLogger().info("Adding actions {} to filter", action);
            intentFilter.addAction(action);
        }
        getLogger().info("Adding category default to filter");
        // Intents without categories still match this filter. Intents with any other category do
        // not.
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        getLogger().info("Registering receiver {}", receiver.getClass().getName());
        // Returns the current sticky broadcast for the filter, or null.
        return context.registerReceiver(receiver, intentFilter);
    }

    /**
     * Unregister receiver
     *
     * @param context context the receiver was registered with
     * @param receiver receiver to unregister
     */
    private static void unregisterrReceiver(Context context, BroadcastReceiver receiver) {
        getLogger().info("Unregister receiver {}", receiver.getClass().getName());
        // Android throws IllegalArgumentException if the receiver is not registered with this
        // context.
        context.unregisterReceiver(receiver);
    }
    
}
