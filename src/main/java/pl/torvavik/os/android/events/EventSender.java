package pl.torvavik.os.android.events;

public interface EventSender {
    /**
     * {@link EventSender} events screen names.
     * <p>ActivityNames - event name to log.</p>
     */
    interface ActivityName {
        /**
         * Screen names. Each value is the string logged, so changing a value changes what is
         * recorded, not just the constant name.
         */
        String datezoneHome = "DatezoneHomeActivity";
        String login = "LoginActivity";
        String authOnWeb = "AuthOnWebActivity";
        String registrationMainView = "RegistrationActivityMainView";
        String showProfileOpened = "ShowProfileActivityOpened";
        String actionOpened = "ActionActivityOpened";
        String profileActionOpened = "ProfileActionActivityOpened";
        String showProfileListingMainView = "ShowProfileListingActivityMainView";
        String settingsPreference = "SettingsPreferenceActivity";
        String settingsAvatarPreference = "SettingsAvatarPreferenceActivity";
        String withoutContent = "WithoutContentActivity";
        String agreementsSettings = "AgreementsSettingsActivity";
        String settingsAppearance = "SettingsAppearanceActivity";
        String virtualCurrencyAccountSettings = "VirtualCurrencyAccountSettingsActivity";
        String registrationVerify = "RegistrationVerifyActivity";
    }

    /**
     * {@link EventSender} events categories.
     * <p>Category - event category to log.</p>
     */
    //Firebase event categories
    @interface EventCategory {
        /**
         * Each value is used as the Firebase event name in AnalyticsEvents.sendEvent, so changing
         * a value logs under a new name. Interface fields are implicitly public static final, so
         * these constants can serve as switch labels.
         */
        String navigationEvent = "NavigationEvent";
        String accountingEvent = "AccountingEvent";
        String contentEvent = "ContentEvent";
        String advertEvent = "AdvertEvent";
        String activationEvent = "ActivationEvent";
        String profileActivityActionsEvent = "ProfileActivityActionsEvent";
        String userActionEvent = "UserActionEvent";
        /**
         * Not used as an event name. sendScreen puts it in item_category of a "view_item" event.
         */
        String screenEvent = "ScreenEvent";

        String invitationEvent = "InvitationEvent";
    }

    /**
     * {@link EventSender} message send events strings.
     * <p>MessageAction - event action to log.</p>
     */
    @interface MessageAction {
        /**
         * Sent as the action of a UserActionEvent.
         */
        String messageSend = "MessageSend";
        String remoteMessageReceived = "RemoteMessageReceived";
    }

    /**
     * {@link EventSender} activation events strings.
     * <p>ActivationAction - event action to log.</p>
     */
    @interface ActivationAction {
        /**
         * Sent as the action of an ActivationEvent. The matching ActivationResult goes in the
         * label.
         */
        String activationRequest = "ActivationRequest";
        String activationResponse = "ActivationResponse";
        String activationHelpOpened = "ActivationHelpOpened";
    }

    /**
     * {@link EventSender} activation events strings.
     * <p>ActivationResult - event description to log.</p>
     */
    @interface ActivationResult {
        /**
         * Sent as the label of an ActivationEvent.
         */
        String packetActivated = "PacketActivated";
        String packetAlreadyActivated = "PacketAlreadyActivated";
        String wrongCode = "WrongCode";
        String codeUsedByOtherUser = "CodeUsedByOtherUser";
        String activationError = "ActivationError";
        String wrongPacketSet = "WrongPacketSet";
        String adverts = "Adverts";
        String mail = "Mail";
        String search = "Search";
        String accounting = "Accounting";
        String emoji = "Emoji";
        String saveContent = "SaveContent";
        String packetTable = "PacketTable";
    }

    /**
     * {@link EventSender} accounting event strings.
     * <p>action - event action to log.</p>
     */
    //Firebase event types in each category
    //Accounting
    @interface AccountAction {
        /**
         * These values are compile-time constants, which the switch in sendEvent needs for its
         * case labels.
         */
        String accountCreated = "Account-Created";
        String accountDeleted = "Account-Deleted";
        /**
         * LoggedIn and AppOpen add sessionControl "start", while LoggedOut and AppExit add "end".
         * Renaming any of these four changes the session markers sent with them.
         */
        String accountLoggedIn = "Account-LoggedIn";
        String accountLoggedOut = "Account-LoggedOut";
        String accountReLogin = "Account-ReLogin";
        String accountAppOpen = "Account-AppOpen";
        String accountAppExit = "Account-AppExit";
        String accountLoginFailed = "Account-LoginFailed";
        String loginStarted = "LoginStarted";

        String registrationCodeGeneration = "Account-Registration-CodeGeneration";
        String registrationCodeGenerationGenerated = "Account-Registration-CodeGeneration-Generated";
        String registrationCodeGenerationFailed = "Account-Registration-CodeGeneration-Failed";
        String bitcoinPaymentStarted = "Account-Registration-Code-Bitcoin-PaymentStarted";
        String bitcoinPaymentSuccess = "Account-Registration-Code-Bitcoin-Payment-Success";
        String bitcoinPaymentFailed = "Account-Registration-Code-Bitcoin-Payment-Failed";
        String payPalPaymentStarted = "Account-Registration-Code-PayPal-Payment-Started";
        String payPalPaymentSuccess = "Account-Registration-Code-PayPal-Payment-Success";
        String payPalPaymentFailed = "Account-Registration-Code-PayPal-Payment-Failed";
        String payPalPaymentCanceled = "Account-Registration-Code-PayPal-Payment-Canceled";

        String registrationCodeChecking = "Account-Registration-CodeChecking";
        String registrationCodeCheckingOk = "Account-Registration-CodeChecking-Ok";
        String registrationCodeCheckingFailed = "Account-Registration-CodeChecking-Failed";

        String registrationSend = "Account-Registration-Send";
        String registrationFailed = "Account-Registration-Failed";
        String registrationRegistered = "Account-Registration-Registered";
    }

    /**
     * {@link EventSender} advert event actions.
     * <p>advertEvent - action used in {@link #sendAdvertEvent(String, String, String)}.</p>
     */
    @interface AdvertAction {
        /**
         * Sent as the action of an AdvertEvent.
         */
        String advertOpened = "AdvertOpened";
        String advertLoaded = "AdvertLoaded";
        String advertException = "AdvertException";
        String advertLoadFailed = "AdvertLoadFailed";
        String advertRequested = "AdvertRequested";
        String advertDismissed = "AdvertDismissed";
        String advertComplete = "AdvertComplete";

        String advertRewardGrantedSuccess = "AdvertRewardGrantedSuccess";
        String advertRewardGrantedFailed = "AdvertRewardGrantedFailed";

        String advertPlaybackError = "AdvertPlaybackError";
        String advertLoadFailure= "AdvertLoadFailure";
    }

    /**
     * {@link EventSender} advert types.
     */
    @interface AdvertType {
        /**
         * Sent as the label of an AdvertEvent.
         */
        String advertBanner = "AdvertBanner";
        String advertInterstitial = "AdvertInterstitial";
        String advertNativeCep = "AdvertNativeCep";
        String rewardedVideo = "rewardedVideo";
    }

    /**
     * {@link EventSender} content type on opened event types.
     */
    @interface ContentOpened {
        String userContentOpened = "UserContentOpened ";
        String withoutLoginContentOpened = " WithoutLoginContentOpened";
    }

    /**
     * {@link EventSender} content type event types.
     */
    @interface ContentType {
        /**
         * Sent as the label of a ContentEvent.
         */
        String contentFilmsGallery = "ContentFilmsGallery";
        String contentPhotoGallery = "ContentPhotoGallery";
        String contentSinglePhoto = "ContentSinglePhoto";
        String contentSingleFilm = "ContentSingleFilm";
        String contentAttachment = "ContentAttachment";
    }

    /**
     * {@link EventSender} InvitationAction event strings.
     * <p>InvitationAction - event action to log.</p>
     */
    @interface InvitationAction {
        /**
         * The only action sent with an InvitationEvent.
         */
        String invitationSend = "InvitationToUseApplicationSend";
    }

    /**
     * {@link EventSender} FragmentEvent event strings.
     * <p>FragmentEvent - event action to log.</p>
     */
    @interface FragmentEvent {
        /**
         * Joined with a FragmentType as "<event>-><type>" to form the NavigationEvent action.
         */
        String fragmentOpened = "FragmentOpened";
    }

    /**
     * {@link EventSender} FragmentType event strings.
     * <p>FragmentType - fragment type to log.</p>
     */
    @interface FragmentType {
        String standaloneFragment = "StandaloneFragment";
        String pagerFragment = "PagerFragment";
        String pagerChildFragment = "PagerChildFragment";
    }

    /**
     * In AnalyticsEvents this is true once getEventsInstance has created the instance. It says
     * nothing about whether the tracker has started.
     */
    boolean isInitialized();

    /**
     * Sends screen or view event to tracker.
     *
     * @param screenName name to log as screen.
     */
    @SuppressWarnings("EmptyMethod")
    void sendScreen(String screenName);

    /**
     * Sends custom event to tracker.
     *
     * @param category Tracker event category (fe {@link EventCategory}).
     * @param action an event action.
     * @param extraInfo optional label value.
     */
    void sendTrackerEventNoUser(@EventCategory String category, String action,
                                       String extraInfo);

    /*
    * Special events
    */

    /**
     * Sends accounting event.
     *  @param action an accounting event type defined in {@link AccountAction}.
     * @param userName user name.
     */
    void sendAccountingEvent(@AccountAction String action,String userName);

    /**
     * Sends accounting event.
     *
     * @param action an accounting event type defined in {@link AccountAction}.
     */
    void sendAccountingEvent(@AccountAction final String action);

    /**
     * Sends content gallery opened event.
     *  @param action action occurred.
     * @param contentType content gallery type.
     */
    void sendContentEvent(@ContentOpened String action, @ContentType String contentType);

    /**
     * Sends advert event with user specified.
     *  @param event advert event action defined in {@link AdvertAction}.
     * @param advertType advert type defined in {@link AdvertType}.
     * @param extraInfo optional ad network name.
     * @param userLogin name.
     */
    @SuppressWarnings("unused")
    void sendAdvertEventUser(@AdvertAction String event,
                                    @AdvertType String advertType, String extraInfo,
                                    String userLogin);

    /**
     * Sends advert event.
     *  @param event advert event action defined in {@link AdvertAction}.
     * @param advertType advert type defined in {@link AdvertType}.
     * @param extraInfo optional ad network name.
     */
    void sendAdvertEvent(@AdvertAction final String event,
                                @AdvertType String advertType, String extraInfo);

    /**
     * Sends advert event without logged in user specified.
     *  @param event advert event action defined in {@link AdvertAction}.
     * @param advertType advert type defined in {@link AdvertType}.
     * @param extraInfo optional ad network name.
     */
    void sendAdvertEventNoUser(@AdvertAction final String event,
                                      @AdvertType String advertType, String extraInfo);

    /**
     * Sends advert event without ad network information specified / and no user.
     *  @param event advert event action defined in {@link AdvertAction}.
     * @param advertType advert type defined in {@link AdvertType}.
     */
    void sendAdvertEventNoUserNoNetwork(@AdvertAction final String event,
                                               @AdvertType String advertType);

    /**
     * Sends activation event
     *  @param action action type.
     * @param description action description / reason
     * @param userLogin user logged in.
     */
    void sendActivationEvent(@ActivationAction String action,
                                             @ActivationResult String description,
                                             String userLogin);

    /**
     * Sends navigation event and details.
     *  @param action action type.
     * @param description description / reason
     * @param title view title
     */
    void sendNavigationEvent(@FragmentEvent String action,
                                        @FragmentType String description,
                                        String title);

    /**
     * Sends profile activity actions event.
     *
     * @param  taskOnProfileAsString action type in string format.
     * @param extraInfo optional Object as a String.
     * @param userLogin user performing action.
     */
    void sendProfileActivityEvent(String taskOnProfileAsString, String extraInfo, String userLogin);

    /**
     * Sends user action event.
     *  @param  action action type as string.
     * @param description action description / reason
     * @param userLogin user performing action.
     */
    void sendUserActionEvent(@MessageAction String action, String description, String userLogin);

    /**
     * Send InvitationEvent event with params.
     *  @param  action action type as string.
     * @param description action description / reason
     * @param userLogin user performing action.
     */
    void sendInvitationEvent(@InvitationAction String action, String description, String userLogin);
}
