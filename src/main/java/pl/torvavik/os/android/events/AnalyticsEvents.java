package pl.torvavik.os.android.events;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import ch.qos.logback.classic.Logger;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;

import android.support.annotation.Nullable;
import pl.torvavik.base.common.daos.gender.Gender;
import pl.torvavik.base.common.logging.core.RootLogger;
import pl.torvavik.os.android.ads.cepheus.anads.AdsInterfaces;
import pl.torvavik.os.android.ads.factories.AdFactories;
import pl.torvavik.os.android.firebase.instances.DatezoneFirebaseAppCreators;

/**
 * Process-wide event sender. Each event goes to Firebase Analytics when a default Firebase app
 * exists, and is then forwarded to the ads interface when the ad factories give one. Obtain it
 * through getEventsInstance so that only one instance exists.
 */
public class AnalyticsEvents implements EventSender {

    /**
     * Session values.
     */
    public class SessionValues {
        /**
         * Session started value.
         */
        public static final String sessionStart = "start";
        /**
         * Session ended value.
         */
        public static final String sessionEnd = "end";

        /**
         * User being registered.
         */
        public static final String registeredState = "registered";
        /**
         * User unregistered.
         */
        public static final String unregisteredState = "unregistered";
    }

    protected static Logger getRootLogger() {
        return RootLogger.get().getRootLogger();
    }

    /**
     * Gates the missing-login error log in sendEvent; the event is sent either way.
     */
    protected boolean isStrictDebugEnabled() {
        return RootLogger.get().isStrictDebugEnabled();
    }

    /**
     * Set only by getEventsInstance, together with the first instance. A subclass created through
     * the protected constructor leaves it false.
     */
    private static boolean initialized = false;

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Static, so all instances share one tracker. It stays null until startTracker finds a default
     * Firebase app.
     */
    private static FirebaseAnalytics tracker;

    @android.support.annotation.Nullable
    private static AnalyticsEvents instance;

    /**
     * Holds the application context where one is available, so the singleton does not keep an
     * Activity alive.
     */
    @NonNull
    private final Context appContext;

    private AdsInterfaces adsInterface;

    @NonNull
    public Context getAppContext() {
        return appContext;
    }

    @SuppressWarnings("SameReturnValue")
    public String getDeviceId(Context appContext) {
        return null;
    }

    private FirebaseApp getDefaultFirebaseAppFromCreator() {
        return DatezoneFirebaseAppCreators.getAppFromDefault();
    }

    @NonNull
    public static AnalyticsEvents getEventsInstance(Context context)
            throws UnsupportedOperationException {
        // Locking on the class makes the null check and the creation atomic. Later calls return
        // the first instance and ignore their own context.
        synchronized (AnalyticsEvents.class) {
            if (instance == null) {
                instance = new AnalyticsEvents(context);
                initialized = true;
            }
            return instance;
        }
    }

    private AnalyticsEvents() {
        // Passing null makes the delegated constructor throw, so this constructor never yields an
        // instance.
        this(null);
    }

    protected AnalyticsEvents(@NonNull Context context) throws UnsupportedOperationException {
        boolean hasContext = context != null;
        // A null context is rejected here because the field below is non-null.
        if (!hasContext) {
            throw new UnsupportedOperationException("Can't create instance as context null!");
        } {
            // Falls back to the given context when it returns no application context.
            Context aContext = context.getApplicationContext();
            if(aContext == null) aContext = context;
            appContext = aContext;
        }
    }


    /**
     * Sets the user ID property.
     *
     * @param userID The user ID associated with a user.
     * @param genderName user gender name.
     */
    public Bundle setUserProperties(String userID,String genderName) {
        // track user details as tracker user properties
        String userLogin = userID;
        // A null gender is reported as the name of Gender.NONE.
        String genderNamePropertyValue = genderName != null? genderName :Gender.NONE.name();
        // A null or empty login means unregistered.
        String registrationStateValue = userLogin != null && !userLogin.isEmpty()
                ? SessionValues.registeredState :SessionValues.unregisteredState;
        FirebaseAnalytics dTracker = getDefaultTracker();
        String userLoginProperty = "user_login";
        String userGenderProperty = "user_gender";
        String registeredProperty = "registered";
        // Without a tracker, or for an event without a user, the tracker's user is left as it is,
        // but the bundle is still built and returned for forwarding.
        if(dTracker != null && userID != null) {
            dTracker.setUserId(userID);
            dTracker.setUserProperty(userLoginProperty,userID);
            dTracker.setUserProperty(userGenderProperty,genderNamePropertyValue);
            dTracker.setUserProperty(registeredProperty,registrationStateValue);
        }
        // build bundle object
        Bundle userProperties = new Bundle();
        userProperties.putString(userLoginProperty,userID);
        userProperties.putString(userGenderProperty,genderNamePropertyValue);
        userProperties.putString(registeredProperty,registrationStateValue);
        return userProperties;
    }

    /**
     * Get default tracker from {@link #startTracker(Context)} if not set yet.
     *
     * @return {@link FirebaseAnalytics} or null if no default Firebase app is available
     */
    @Nullable
    protected synchronized FirebaseAnalytics getDefaultTracker() {
        // Start tracker if not started yet
        startTracker(getAppContext());
        // Still null when no default Firebase app is available, so callers check before logging.
        return tracker;
    }

    /**
     * Initializes Google Analytics (Firebase) {@link #tracker}.
     */
    private void startTracker(Context context) {
        // The app is looked up on every call, but the tracker is created only once. This lets the
        // method run before every event.
        FirebaseApp app = getDefaultFirebaseAppFromCreator();
        if(tracker == null && app != null) {
            getRootLogger().info("Initializing firebase analytics...");
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            firebaseAnalytics.getAppInstanceId();
            firebaseAnalytics.setAnalyticsCollectionEnabled(true);
            // Assigned last, so if a call above throws, the field stays null and the next call
            // retries.
            tracker = firebaseAnalytics;
        }
    }

    @SuppressWarnings({"UnusedParameters", "EmptyMethod"})
    private void setTrackerLogger(Context context) {

    }

    @SuppressWarnings({"UnusedParameters", "EmptyMethod"})
    private void enableActivityTracking(Context context) {

    }

    /**
     * Sends screen or view event to Firebase Analytics.
     *
     * @param screenName name to log as screen.
     */
    @SuppressWarnings("EmptyMethod")
    public void sendScreen(String screenName) {
        FirebaseAnalytics dTracker = getDefaultTracker();
        if (dTracker != null) {
            // A screen is logged as a "view_item" event with item_category ScreenEvent and
            // item_name set to the screen name.
            Bundle params = new Bundle();
            params.putString("item_category", EventCategory.screenEvent);
            params.putString("item_name", screenName);
            dTracker.logEvent("view_item", params);
        }
    }

    /**
     * Sends event with no customDim added.
     *
     * @param category Firebase event category (fe {@link EventCategory}).
     * @param action an event action.
     * @param extraInfo optional label value.
     * @param userLogin current user login.
     */
    private void sendEventNoCustomDim(@EventCategory String category, String action, String extraInfo,
                    String userLogin) {
        sendEvent(category,action,extraInfo,null,userLogin);
    }

    /**
     * Sends custom event via Firebase tracker and forwards it to {@link #adsInterface}.
     *
     * @param category Firebase event category (fe {@link EventCategory}).
     * @param action an event action.
     * @param extraInfo optional label value.
     * @param customDim custom dimension.
     * @param userLogin current user login.
     */
    private void sendEvent(@EventCategory String category, String action, String extraInfo,
                   String customDim, String userLogin) {
        String userLoginVal = userLogin;
        if(userLoginVal == null && isStrictDebugEnabled()) {
            getRootLogger().warn("login unset for event category: {} action: {}", category, action);
        }
        // The user properties below take the login as given, not this placeholder: an event
        // without a user (navigation, content, sendAdvertEventNoUser) forwards no login (the ads
        // interface reads it as "login_unset") and registered "unregistered", and leaves the
        // tracker's user, a logged-in one's, as it is.
        userLoginVal = userLoginVal == null ? "login_unset" : userLoginVal;
        // Runs before logEvent so the tracker's user ID and properties match this event. Gender is
        // passed as null, so an event with a user sets user_gender to the name of Gender.NONE.
        Bundle userProperties = setUserProperties(userLogin,null);
        Bundle params = new Bundle();
        // The action is always put, even when null. The label is added only when extraInfo is
        // non-null.
        params.putString("action",action);
        if (extraInfo != null) {
            params.putString("label", extraInfo);
        }
        if (customDim != null) {
            params.putString("customDim", customDim);
        }

        // category must not be null here. For AccountingEvent the action must not be null either,
        // because switching on a null String throws.
        if (category.equals(EventCategory.accountingEvent)) {
            switch (action) {
                // AppOpen and LoggedIn mark a session start, AppExit and LoggedOut a session end.
                // Other accounting actions carry no sessionControl.
                case AccountAction.accountAppOpen:
                case AccountAction.accountLoggedIn:
                    params.putString("sessionControl", SessionValues.sessionStart);
                    break;
                case AccountAction.accountAppExit:
                case AccountAction.accountLoggedOut:
                    params.putString("sessionControl", SessionValues.sessionEnd);
                    break;
                default:
            }
        }
        FirebaseAnalytics tracker = getDefaultTracker();
        if(tracker != null) {
            try {
                // The category is used as the Firebase event name. A failure here is logged and
                // does not stop the forwarding below.
                tracker.logEvent(category, params);
            } catch (Exception e) {
                getRootLogger().warn("Log event failed: {}", e.getMessage());
            }
        }
        AdsInterfaces adsIface = getAdsInterface();
        if(adsIface != null) {
            // A copy, so that category and userprop are added only to the forwarded bundle.
            Bundle ifaceParams = new Bundle(params);
            ifaceParams.putString("category", category);
            ifaceParams.putBundle("userprop",userProperties);
            try {
                // Exceptions from the ads interface are logged and swallowed rather than passed to
                // the caller.
                adsIface.forwardEvent(ifaceParams);
            } catch (Exception e) {
                getRootLogger().warn("Forward event to AdsIface failed: {}", e.getMessage());
            }
        }
    }

    @Override
    public void sendTrackerEventNoUser(@EventCategory String category, String action,
                                       String extraInfo) {
        // A null login is sent as "login_unset".
        sendEventNoCustomDim(category,action,extraInfo,null);
    }

    /*
     * Special events
     */
    /**
     * Sends accounting event.
     *  @param action an accounting event type defined in {@link AccountAction}.
     * @param userName user name.
     */
    public void sendAccountingEvent(@AccountAction String action,String userName) {
        sendEventNoCustomDim(EventCategory.accountingEvent,action,null,userName);
    }

    /**
     * Sends accounting event.
     *
     * @param action an accounting event type defined in {@link AccountAction}.
     */
    public void sendAccountingEvent(@AccountAction String action) {
        // No user name is given, so the event is reported with login "login_unset".
        sendAccountingEvent(action,null);
    }

    /**
     * Sends content gallery opened event.
     *  @param action action occurred.
     * @param contentType content gallery type.
     */
    public void sendContentEvent(@ContentOpened String action, @ContentType String contentType) {
        // The content type is sent as the label.
        sendTrackerEventNoUser(EventCategory.contentEvent,action,contentType);
    }

    /**
     * Sends advert event with user specified.
     *  @param event advert event action defined in {@link AdvertAction}.
     * @param advertType advert type defined in {@link AdvertType}.
     * @param extraInfo optional ad network name.
     * @param userLogin name.
     */
    public void sendAdvertEventUser(@AdvertAction String event,
                                    @AdvertType String advertType,String extraInfo, String userLogin) {
        // advertType is sent as the event label.
        sendEvent(EventCategory.advertEvent,event,advertType,extraInfo,userLogin);
    }

    /**
     * Sends advert event.
     *  @param event advert event action defined in {@link AdvertAction}.
     * @param advertType advert type defined in {@link AdvertType}.
     * @param extraInfo optional ad network name.
     */
    public void sendAdvertEvent(@AdvertAction String event,
                                @AdvertType String advertType,String extraInfo) {
        sendEvent(EventCategory.advertEvent,event,advertType,extraInfo,null);
    }

    /**
     * Sends advert event without logged in user specified.
     *  @param event advert event action defined in {@link AdvertAction}.
     * @param advertType advert type defined in {@link AdvertType}.
     * @param extraInfo optional ad network name.
     */
    public void sendAdvertEventNoUser(@AdvertAction String event,
                                      @AdvertType String advertType, String extraInfo) {
        sendAdvertEventUser(event,advertType,extraInfo,null);
    }

    /**
     * Sends advert event without ad network information specified / and no user.
     *  @param event advert event action defined in {@link AdvertAction}.
     * @param advertType advert type defined in {@link AdvertType}.
     */
    public void sendAdvertEventNoUserNoNetwork(@AdvertAction String event,
                                               @AdvertType String advertType) {
        sendAdvertEventUser(event,advertType,null,null);
    }

    /**
     * Sends profile activation event.
     *  @param action an activation action defined in {@link ActivationAction}.
     * @param description an activation result.
     * @param user an user name.
     */
    public void sendActivationEvent(@ActivationAction String action,
                                             @ActivationResult String description,
                                             String user) {
        sendEventNoCustomDim(EventCategory.activationEvent,action,description,user);
    }


    /**
     * Sends fragment navigation event.
     *  @param action an fragment event action defined in {@link FragmentEvent}.
     * @param description a fragment type defined in {@link FragmentType}.
     * @param title a view title.
     */
    public void sendNavigationEvent(@FragmentEvent String action,
                                              @FragmentType String description,
                                              String title) {
        // Action and fragment type are joined. For example, "FragmentOpened" and "PagerFragment"
        // give "FragmentOpened->PagerFragment". The title becomes the label.
        sendTrackerEventNoUser(EventCategory.navigationEvent,action+"->"+description,title);
    }

    /**
     * Sends profile activity actions event.
     *  @param taskOnProfileAsString action type in string format.
     * @param extraInfo optional Object as a String.
     * @param userLogin user performing action.
     */
    @Override
    public void sendProfileActivityEvent(String taskOnProfileAsString, String extraInfo, String userLogin) {
        sendEventNoCustomDim(EventCategory.profileActivityActionsEvent,taskOnProfileAsString,extraInfo,userLogin);
    }

    /**
     * Send RemoteMessageReceived or MessageSend event.
     *  @param action action/request type.
     * @param description action description / reason
     * @param userLogin user logged in.
     */
    @Override
    public void sendUserActionEvent(@MessageAction String action, String description, String userLogin) {
        sendEventNoCustomDim(EventCategory.userActionEvent,action,description,userLogin);
    }

    /**
     * Send InvitationEvent with params.
     *  @param action action/request type.
     * @param description action description / reason
     * @param userLogin user logged in.
     */
    @Override
    public void sendInvitationEvent(@InvitationAction String action, String description, String userLogin) {
        sendEventNoCustomDim(EventCategory.invitationEvent,action,description,userLogin);
    }

    /**
     * The ads interface that the ad factories give for the application context; while there is
     * none, sendEvent skips forwarding.
     */
    public AdsInterfaces getAdsInterface() {
        if (adsInterface == null) {
            adsInterface = AdFactories.getAdsInterface(getAppContext());
        }
        return adsInterface;
    }
}
