/*
 * Shows one message conversation, identified by a numeric id string passed in the launching
 * intent, and keeps only one such screen per conversation. When created, it looks for an existing
 * screen for the same id in the application registry; if one exists, it moves that task to the
 * front and finishes, otherwise it builds the view, the message list and the send fragment. Each
 * resume starts a loader keyed by the numeric id, and each pause destroys it. The loader reports
 * back through a handler that refreshes the list and works out who the other participant is.
 * Drawer menu actions query that participant's remote state or location, and the answers come back
 * through the two callback interfaces.
 */
package pl.torvavik.projects.android.datezone.gui.user.content.mail;

import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.List;
import java.util.NoSuchElementException;
import java.util.Vector;

import pl.torvavik.base.android.activities.ActivityManagerDefault;
import pl.torvavik.base.android.activities.IActivity;
import pl.torvavik.base.android.activities.actionactivity.menu.ActionMenuId;
import pl.torvavik.base.android.activities.actionactivity.actionviews.ActionView;
import pl.torvavik.base.android.adapters.navigation.NavigationAdapter;
import pl.torvavik.base.android.adapters.navigation.NavigationMenuAdapter;
import pl.torvavik.base.android.dialogs.ExtendedDialog;
import pl.torvavik.base.android.location.UtilsGeo;
import pl.torvavik.base.android.views.MainView;
import pl.torvavik.base.android.views.listeners.OnSwipeTouchListener;
import pl.torvavik.base.android.widgets.liner.Liner;
import pl.torvavik.base.android.widgets.menu.InvokableMenuItem;
import pl.torvavik.base.android.widgets.menu.ToolbarMenu;
import pl.torvavik.base.android.widgets.toolbar.ToolbarActionBar;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import pl.torvavik.base.common.constrains.constants.ByteSymbols;
import pl.torvavik.base.common.utils.StackTraceInfo;
import pl.torvavik.base.common.utils.UtilsTime;
import pl.torvavik.monitoring.IOnRemoteResponse;
import pl.torvavik.monitoring.UserRemoteState;
import pl.torvavik.monitoring.location.IOnRemoteLocation;
import pl.torvavik.os.android.activities.DrawerActionActivity;
import pl.torvavik.os.android.activities.UtilsActivities;
import pl.torvavik.os.android.ads.cepheus.anads.AnAdsCommon;
import pl.torvavik.os.client.SessionManager2;
import pl.torvavik.os.client.User2;
import pl.torvavik.os.messages.MessageManager.DefaultMessage;
import pl.torvavik.os.messages.MessageManager;
import pl.torvavik.os.settings.AppConfig;
import pl.torvavik.os.login.WebSession;
import pl.torvavik.projects.android.common.dao.ProfileItem2;
import pl.torvavik.projects.android.datezone.DatezoneApp;
import pl.torvavik.projects.android.datezone.R;
import pl.torvavik.projects.android.datezone.UserStateAnimations;
import pl.torvavik.projects.android.datezone.adapters.MessagesAdapter;
import pl.torvavik.projects.android.datezone.dao.IMessage;
import pl.torvavik.projects.android.datezone.dao.NavigationMenuItem;
import pl.torvavik.projects.android.datezone.dao.sets.CreatedProfiles;
import pl.torvavik.projects.android.datezone.dao.usr.BaseData;
import pl.torvavik.projects.android.datezone.dao.usr.IBaseData;
import pl.torvavik.projects.android.datezone.dao.usr.IUserCookies;
import pl.torvavik.projects.android.datezone.dao.usr.User;
import pl.torvavik.projects.android.datezone.messages.ConversationMessagesLoader;
import pl.torvavik.projects.android.datezone.services.ServiceController;
import pl.torvavik.projects.android.datezone.services.user_panel.notifications.ExtendedNotificationWrapper;
import pl.torvavik.projects.android.datezone.uncleaned.listcontracts.LinerListener;
import pl.torvavik.projects.android.datezone.uncleaned.parsers.IHtmlParts;
import pl.torvavik.projects.android.datezone.uncleaned.runnable.ActivityRunnable;
import pl.torvavik.projects.android.datezone.uncleaned.runnable.ShowProfileByName;
import pl.torvavik.projects.android.datezone.usermgm.SessionManager;

/**
 * Only one instance is expected per conversation id: onNewAction finishes a second one after
 * bringing the first one's task forward.
 */
public class ConversationActivityMainView extends DrawerActionActivity implements IOnRemoteResponse,
        IOnRemoteLocation {
    public static final int MESSAGE_DOWNLOADED_SUCCESSFUL = 10;
    public static final int MESSAGE_DOWNLOADED_UNSUCCESSFUL = 11;
    public static final String CREATE_NEW_INTENT = "cvCreateNewIntentAction";
    public static final String NEW_FLAG_KEY = "NEW_FLAG_KEY";
    public static final String ADDITIONAL_AVATAR_URI = "cvAdditionalAvatarKey";
    /**
     * Intent extras key whose value is the conversation id. Both the first launch and new intents
     * read the id from it, and it must parse as an int because it also serves as the loader id.
     */
    public static final String CV_NOTIFICATION_ID = "cv_notification_id_key";
    private static final int MESSAGE_DOWNLOADED = 10;
    private static final int SENDING = 200;
    private static final int SENT = 201;
    /**
     * Delay in milliseconds before the banner ad is added, giving the freshly set content view
     * time to be laid out.
     */
    private static final long MIN_ADS_DELAY_FOR_LAID_OUT = 3000L;
    /**
     * Decimal string that doubles as the loader id through Integer.parseInt. It stays null if the
     * intent carried no id, in which case resume and pause skip all loader work.
     */
    private String _conversationId;
    @Nullable
    private String _userFromName;
    /**
     * Created lazily on the first state query and reused afterwards, so repeated queries animate
     * the same drawable.
     */
    private AnimationDrawable _userStateAnimation;
    /**
     * Receives messages from ConversationMessagesLoader on the thread that created the activity.
     * Only what == 1 triggers a list refresh; any other code is passed to the base handler
     * untouched.
     */
    private Handler _handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    updateAdapter();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    protected void setConversationId(String conversationId) {
        this._conversationId = conversationId;
    }

    @Nullable
    public String getConversationId() {
        return this._conversationId;
    }

    /**
     * Forwards every result to the send-message fragment, if one is attached, so that it gets
     * results for requests it started through the activity.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment sendMessageFragment = this.getFragmentManager().findFragmentById(R.id.fSendMessage);
        if (sendMessageFragment != null) {
            sendMessageFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The id is replaced only while the activity is not finishing. A new intent without the extra
     * sets it to null, which makes later resumes and pauses skip loader work.
     */
    protected void onGuardNewIntentSuccess(Intent intent) {
        super.onGuardNewIntentSuccess(intent);
        if (!isFinishing()) {
            String newConversationId = getConversationIdFromIntent(intent);
            this.setConversationId(newConversationId);
        }
    }

    @Override
    protected int getMenuIdToInflate() {
        return R.menu.conversation_menu;
    }

    @Override
    protected void onNewAction(int action, Bundle savedInstanceState) {
        super.onNewAction(action, savedInstanceState);
        Intent intent = this.getIntent();
        ConversationActivityMainView conversationActivityFromIntent = this.getConversationActivityFromIntent(intent);
        boolean alreadyEx = conversationActivityFromIntent != null;
        if (alreadyEx) {
            this.bringActivityToFront(conversationActivityFromIntent);
            this.finish();
        } else {
            String conversationId = this.getConversationIdFromIntent(intent);
            if (conversationId == null) {
                this.getLogger().error("Conversation id from intent is null in", this.getClass().getName());
                this.finish();
            } else {
                this.setConversationId(conversationId);
                MainView myView = this.createView(this.getSessionManager(), conversationId);
                this.setContentView(myView);
                addAds(myView);
            }
        }
    }

    /**
     * Runs after MIN_ADS_DELAY_FOR_LAID_OUT on the view's queue. If the activity cannot be
     * unwrapped as IActivity, no banner is added.
     */
    private void addAds(MainView myView) {
        myView.postDelayed(new ActivityRunnable(this) {

            @Override
            public void run() {
                IActivity aWrapper = UtilsActivities.unwrapAs(ConversationActivityMainView.this.getActivity(),
                        IActivity.class);
                if (aWrapper != null) {
                    AnAdsCommon instance = AnAdsCommon.getInstance(aWrapper.getActivity());
                    instance.includeBannerAddView(aWrapper, instance.getDelegateSafe().getMoPubUnit("mopub_b2b"));
                }
            }
        }, MIN_ADS_DELAY_FOR_LAID_OUT);
    }

    /**
     * Read from settings each time, so a changed preference applies on the next refresh without
     * rebuilding the view.
     */
    boolean getActualStackFromBottom() {
        return getSettings().getConversationStackFromBottom();
    }

    protected void onStart() {
        super.onStart();
        boolean clearMoveToBack = isMovedToBack();
        if (clearMoveToBack) {
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Remembers whether this activity was the root of its task when back was pressed, and always
     * reports success.
     */
    protected boolean onGuardBackPressedSuccess() {
        this.setMovedToBack(isTaskRoot());
        return true;
    }

    @Override
    protected boolean onGuardBackPressedFailed() {
        return super.onGuardBackPressedFailed();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

    }

    /**
     * Every resume clears the adapter before restarting the loader, so stale rows from the
     * previous session are dropped. It then passes the id to the send fragment again and removes
     * the conversation's notification, since the user is now viewing it.
     */
    protected void onGuardResumeSuccess() {
        super.onGuardResumeSuccess();
        String conversationId = this.getConversationId();
        if (conversationId != null) {
            ListView listView = getListView(getMainView().getRootView());
            ListAdapter adapter = (listView != null) ? listView.getAdapter() : null;
            if (adapter != null) {
                ((MessagesAdapter) adapter).cleanup();
            }
            initNewLoader(conversationId);
            this.getSendMessageFragment().setConversationId(conversationId);
            dismissNotificationIfExist(this, conversationId);

        }
    }

    @Override
    protected void onGuardPauseSuccess() {
        super.onGuardPauseSuccess();
        String conversationId = this.getConversationId();
        if (conversationId != null) {
            stopLoader(conversationId);
        }
    }

    /**
     * Returns -1 when no activity is registered for the id or the id is null.
     */
    private int getActivityTaskId(String conversationId) {
        ConversationActivityMainView cv = getConversationActivityByConversationId(conversationId);
        if (cv != null) {
            return cv.getTaskId();
        } else {
            return -1;
        }
    }

    private ConversationActivityMainView getConversationActivityFromIntent(Intent intent) {
        String conversationId = this.getConversationIdFromIntent(intent);
        ConversationActivityMainView conversationActivityByConversationId = getConversationActivityByConversationId(conversationId);
        return conversationActivityByConversationId;
    }

    /**
     * Null when the id is null or the application is not a DatezoneApp; otherwise the registry
     * result, which may also be null.
     */
    private ConversationActivityMainView getConversationActivityByConversationId(String conversationId) {
        Application application;
        ConversationActivityMainView cv = null;
        if (conversationId != null && (application = this.getApplication()) != null &&
                DatezoneApp.class.isAssignableFrom(application.getClass())) {
            DatezoneApp dzApplication = (DatezoneApp) application;
            //find if associated activity already exists...
            cv = dzApplication.getConversationActivityById(conversationId);
        }
        return cv;
    }

    private boolean checkActivityAlreadyExist(Intent intent) {
        return getConversationActivityFromIntent(intent) != null;
    }

    /**
     * Moves the other activity's whole task to the front by its task id; a null argument does
     * nothing.
     */
    private void bringActivityToFront(ConversationActivityMainView conversationActivityById) {
        //move the existing task to front
        if (conversationActivityById != null) {
            int taskId = conversationActivityById.getTaskId();
            Bundle bundle = new Bundle();
            ActivityManagerDefault.get().invokeMoveToFront(taskId, 2, bundle);
        }
    }

    /**
     * The tag combines the conversation tag prefix with this id, so only this conversation's
     * notification with id 111 is targeted.
     */
    private void dismissNotificationIfExist(Context context, String conversationId) {
        ServiceController.dismissNotification(context,
                111,
                ExtendedNotificationWrapper.CONVERSATION_TAG_PREFIX + conversationId);//local sign for conversation id
    }

    /**
     * Looks the loader up by the same numeric id that initNewLoader used, and destroys it only if
     * it exists.
     */
    private void stopLoader(String conversationId) {
        int conversationIdInt = getConversationIdInt(conversationId);
        Loader<Cursor> loader = getLoaderManager().getLoader(conversationIdInt);
        if (loader != null) {
            getLoaderManager().destroyLoader(conversationIdInt);
        }
    }

    /**
     * Builds the six drawer entries handled in onExActionMenuItem. When there is no context or
     * resources, the vector comes back empty and the drawer shows nothing.
     */
    private Vector<NavigationMenuItem> getNavMenuVector(Context context) {
        Resources resources = context != null ? context.getResources() : null;
        Vector<NavigationMenuItem> navigationMenuItems = new Vector<NavigationMenuItem>();
        if (resources != null) {
            navigationMenuItems.add(new NavigationMenuItem(context, R.id.itemFullScreen,
                    resources.getString(R.string.itemFullScreen_title), R.drawable.computer_draw_32));
            navigationMenuItems.add(new NavigationMenuItem(context, R.id.itemShowProfile,
                    resources.getString(R.string.itemShowProfile_title), R.drawable.user_man_draw_32));
            navigationMenuItems.add(new NavigationMenuItem(context, R.id.itemQueryUserState,
                    resources.getString(R.string.itemQueryUserState_title), R.drawable.query_user_draw_32));
            navigationMenuItems.add(new NavigationMenuItem(context, R.id.itemQueryUserLocation,
                    resources.getString(R.string.itemQueryUserLocation_title), R.drawable.earth_draw_32));
            navigationMenuItems.add(new NavigationMenuItem(context, R.id.itemUpdate,
                    resources.getString(R.string.itemRefresh_title), R.drawable.refresh_draw_32));
            navigationMenuItems.add(new NavigationMenuItem(context, R.id.itemCloseAll,
                    resources.getString(R.string.itemCloseAll_title), R.drawable.remove_draw_32));
        }
        return navigationMenuItems;
    }

    /**
     * Reads the CV_NOTIFICATION_ID extra. A null intent, missing extras or a missing key all yield
     * null.
     */
    private String getConversationIdFromIntent(Intent intent) {
        this.getLogger().debug("Getting url from intent extras...");
        String url = null;
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                url = extras.getString(ConversationActivityMainView.CV_NOTIFICATION_ID);
            }
        }
        return url;
    }

    /**
     * An existing loader for the id is restarted with startLoading and keeps the callbacks it was
     * built with. Only when none exists is a new ConversationMessagesLoader created, bound to this
     * activity's handler.
     */
    private void initNewLoader(String conversationId) {
        int conversationIdInt = getConversationIdInt(conversationId);
        Loader<Cursor> loader = getLoaderManager().getLoader(conversationIdInt);
        if (loader != null) {
            loader.startLoading();
        } else {
            ConversationMessagesLoader messageListLoaderCallback = new ConversationMessagesLoader(this, _handler,
                    conversationId, getSessionManager());
            getLoaderManager().initLoader(conversationIdInt, null, messageListLoaderCallback);
        }
    }

    /**
     * For example "42" gives loader id 42. A non-numeric or out-of-range id makes Integer.parseInt
     * throw NumberFormatException.
     */
    private int getConversationIdInt(String convesationId) {
        return Integer.parseInt(convesationId);
    }

    /**
     * Builds the content: a drawer list on the right side with the navigation entries, the message
     * ListView with a MessagesAdapter, and a fresh SendMessageFragment that replaces whatever
     * occupies the send slot. The list starts empty; data arrives later through the loader and
     * updateAdapter.
     */
    private MainView createView(SessionManager2 sessionManager, String conversationId) {
        this.getLogger().debug("Inflating view...");
        MainView myView = new MainView(this, R.layout.message_layout, true).setToolbarExDrawable(peekSettings()).setProgressIndeterminateDrawable(peekSettings());
        AbsListView mainDrawerListView = myView.getMainDrawerListView();
        if (mainDrawerListView != null) {
            NavigationAdapter navigationMenuAdapter = new NavigationMenuAdapter(sessionManager,
                    getNavMenuVector(this));
            mainDrawerListView.setAdapter(navigationMenuAdapter);
        }
        myView.setNavListViewGravity(Gravity.RIGHT);
        this.getTBAB().setSizedTitle(this.getResources().getString(R.string.conversationActivity_tittle), 14L);
        User2 currentUser = sessionManager.getCurrentUser();

        //get listView to change
        this.getLogger().debug("Attaching ListView to view...");
        ListView listView = getListView(myView);
        if (listView != null) {
            listView.setSelector(R.drawable.selector_transparent);
            // Reading from the bottom pairs with the transcript mode chosen in updateAdapter.
            listView.setStackFromBottom(getActualStackFromBottom());
            MessagesAdapter messagesAdapter = new MessagesAdapter(this, sessionManager);
            this.getLogger().debug("Filling list view with message data...");
            listView.setAdapter(messagesAdapter);
            //swipe gesture navigates back
            listView.setOnTouchListener(new OnSwipeTouchListener(this) {
                public void onSwipe(View view, int swipeType) {
                    super.onSwipe(view, swipeType);
                    // Only swipe type 6 acts as a back press; every other swipe is passed to the
                    // base listener and nothing more.
                    if (swipeType == 6) {
                        ConversationActivityMainView.this.onBackPressed();
                    }
                }
            });
        } else {
            this.getLogger().warn("Null ListView in ConversationActivityMainView!");
        }
        this.setHeadsAsUpLeft(true);
        this.getLogger().debug("Showing view for message list view...");
        SendMessageFragment sendMessageFragment = new SendMessageFragment();
        // No message list exists yet, so only the user's activation check 310 decides whether the
        // fragment's refresh button is enabled.
        sendMessageFragment.setEnableRefreshButton(isAllowedForRefreshButton(currentUser, null));
        sendMessageFragment.setConversationId(conversationId);
        getFragmentManager().beginTransaction().replace(R.id.fSendMessage, sendMessageFragment).commit();
        return myView;
    }

    @Override
    protected boolean onExActionMenuItem(ActionMenuId item) {
        boolean success = true;
        int itemId = item != null ? item.getItemId() : 0;
        switch (itemId) {
            case R.id.itemQueryUserState:
                success = queryUserState(item);
                break;
            case R.id.itemQueryUserLocation:
                success = queryUserLocation(item);
                break;
            case R.id.itemCloseAll:
                success = closeAllConversationActivities(item);
                break;
            case R.id.itemShowProfile:
                success = showUserProfile(item);
                break;
            case R.id.itemUpdate:
                success = updateConversation(item);
                break;
            case R.id.itemFullScreen:
                item.setEnabledAfterExAction(true);
                this.flipFullScreenState();
                break;
            default:
                success = super.onExActionMenuItem(item);
        }
        return success;
    }

    /**
     * Marks the item to close the drawer and stay enabled, then lets the application close every
     * conversation screen.
     */
    private boolean closeAllConversationActivities(ActionMenuId item) {
        item.setCloseViewAfterExAction(true);//close nav view after invoke
        item.setEnabledAfterExAction(true);
        return DatezoneApp.closeAllConversationActivities(this);
    }

    /**
     * Refreshing is allowed when the session already holds messages or the activation check
     * passes. Otherwise a cancelable dialog explains why it is refused. The method returns true in
     * both cases, so the action always counts as handled.
     */
    private boolean updateConversation(ActionMenuId item) {
        item.setEnabledAfterExAction(true);
        SessionManager2 sessionManager = this.getSessionManager();
        User2 currentUser = sessionManager.getCurrentUser();
        List<IMessage> messagesList = sessionManager.getMessageSet().getMessageListCopy();
        boolean allowedForRefreshButton = isAllowedForRefreshButton(currentUser, messagesList);
        if (allowedForRefreshButton) {
            sendRequestToUpdateConversation();
        } else {
            //not allowed - show dialog
            ExtendedDialog themedDialog = ExtendedDialog.createThemedDialog(this,
                    sessionManager,
                    getResources().getString(R.string.refreshing_conversation),
                    getResources().getString(R.string.refreshing_conversation_not_allowed));
            themedDialog.setCancelableAll(true);
            themedDialog.show();
        }
        return true;
    }

    private boolean showUserProfile(ActionMenuId item) {
        item.setEnabledAfterExAction(true);
        // Posts the profile opener to the UI thread with the participant name stored by the last
        // updateAdapter call.
        runOnUiThread(new ShowProfileByName(this, _userFromName));
        return true;
    }

    private boolean queryUserLocation(ActionMenuId item) {
        item.setEnabledAfterExAction(true);
        // Wraps only the participant's login in a minimal user object, since the location query
        // needs just the login. Its lifecycle and parcel hooks are left empty.
        User mUser = new User<>(new BaseData((User2) null) {
            {
                this.setUserLogin(ConversationActivityMainView.this._userFromName);
            }

            @Override
            public void onInitialize(Object container) {

            }

            @Override
            public void onContainer(Object container) {

            }

            @Override
            public IBaseData fromParcel(Parcel parcel) {
                return null;
            }

            @Override
            public void handlePostLoggedIn(IUserCookies userCookies) {

            }

            @Override
            public void handleCreate(WebSession webPart) {

            }

            @Override
            public Parcelable asParcelable() {
                return null;
            }
        });

        // The answer arrives in onLocationChanged, which unregisters this activity again, so each
        // menu press yields at most one location update.
        getSessionManager().getRemoteUserSession().addLocationChangesReceiver(mUser, this, true);
        return true;
    }

    private boolean queryUserState(ActionMenuId item) {
        // Asks for the drawer to stay open after the action, so the animated icon stays in view
        // until the answer arrives.
        item.setCloseViewAfterExAction(false);
        //show animation
        if (_userStateAnimation == null) {
            UserStateAnimations userStateAnimations = new UserStateAnimations(this);
            // The argument 500 is passed to getUserStateAnimation when the animation is first
            // created; later queries reuse the stored animation.
            _userStateAnimation = userStateAnimations.getUserStateAnimation(500);
        }
        ActionView<DrawerLayout> preferredActionView = this.getPreferredActionView(getRootView());
        NavigationMenuItem itemById = preferredActionView != null ?
                preferredActionView.getItemById(R.id.itemQueryUserState) : null;
        if (itemById != null) {
            // Replaces the menu icon with the animation before starting it. onUserStateReceived
            // later swaps the icon back and stops the animation.
            itemById.setIcon(_userStateAnimation); //set view drawable start animation
            preferredActionView.invalidateView(false);
        }
        if (_userStateAnimation != null) {
            _userStateAnimation.start();
        }
        // The result comes back to this activity through onUserStateReceived.
        getSessionManager().getRemoteUserSession().addQueryUserState(_userFromName, this);
        return true;
    }

    /**
     * Puts a green icon on the state item when the state is 1 and red otherwise, stops any running
     * animation and re-enables the item. It then rewrites the toolbar subtitle: everything from a
     * previous CRLF plus in-app text onwards is cut off, and a fresh block is appended. For
     * example "anna" becomes "anna", CRLF, the in-app text, CRLF, the date or no-data text, and
     * CRLF. A later call first cuts it back to "anna", so blocks do not pile up.
     */
    public void onUserStateReceived(String userLogin, UserRemoteState userState) {
        ActionView<DrawerLayout> preferredActionView = this.getPreferredActionView(getRootView());
        NavigationMenuItem menuItem = preferredActionView != null ?
                preferredActionView.getItemById(R.id.itemQueryUserState) : null;
        if (menuItem != null) {
            Drawable drawable = menuItem.getDrawable();
            int resource = userState != null && userState.getUserState() == 1 ?
                    R.drawable.query_user_draw_32_green :
                    R.drawable.query_user_draw_32_red;
            menuItem.setIcon(resource);
            if (drawable != null && AnimationDrawable.class.isAssignableFrom(drawable.getClass())) {
                AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
                animationDrawable.stop();
            }
            menuItem.setEnabled(true);
            preferredActionView.invalidateView(false);

            //get subtitle text
            CharSequence stringExtra = getTBAB().getSubtitle();
            if (stringExtra != null) {
                String subtitle = stringExtra.toString();
                String userOnlineText = getResources().getString(R.string.in_app);
                int removeLocation = subtitle.indexOf(ByteSymbols.CRLF + userOnlineText);
                // The check is > 0, not >= 0, so a match at the very start of the subtitle is left
                // in place.
                if (removeLocation > 0) {
                    subtitle = subtitle.substring(0, removeLocation);
                }
                String dictData = getResources().getString(R.string.no_data);
                String userDate;
                // A null state and the values -99 and -2 all show the no-data text. Any other
                // value shows the state timestamp formatted as a date.
                if (userState == null ||
                        userState.getUserState() == -99
                        || userState.getUserState() == -2) {
                    userDate = ByteSymbols.SPACE_STRING + dictData + ByteSymbols.CRLF;
                } else {
                    new UtilsTime();
                    userDate = UtilsTime.getDate(userState.getStateTimestamp()) + ByteSymbols.CRLF;
                }
                subtitle = subtitle
                        + ByteSymbols.CRLF + userOnlineText + ByteSymbols.CRLF + userDate;
                getTBAB().setSizedSubTitleMultiline(subtitle, 4, 12L);
            }
        }
    }

    /**
     * When automatic checking is enabled in settings, it invokes the toolbar's state item as if
     * pressed, which starts the same query as the drawer entry.
     */
    private void checkUserOnlineBasedOnSettings() {
        AppConfig settings = this.getSettings();
        boolean autoOnlineCheckEnabled = settings.isAutoConversationRemoteStatusCheckEnabled();
        if (autoOnlineCheckEnabled) {
            ToolbarActionBar TBAB = this.getTBAB();
            ToolbarMenu menu = TBAB != null ? TBAB.getToolBarWrapper().getMenu() : null;
            MenuItem menuItem = menu != null ? menu.findItem(R.id.itemQueryUserState) : null;
            if (menuItem != null && InvokableMenuItem.class.isAssignableFrom(menuItem.getClass())) {
                InvokableMenuItem actionMenuItem = (InvokableMenuItem) menuItem;
                actionMenuItem.invoke();
            }
        }
    }

    /**
     * Called through the handler whenever the loader reports. If the session guard fails, it only
     * logs. Otherwise it takes a copy of the session's messages and, from the first message, picks
     * as the participant the side that is not the current login, comparing without case. It sets
     * the subtitle and task description only the first time, stores the participant and refreshes
     * the adapter. Then it sets the scroll behaviour and may trigger the automatic state check.
     */
    public void updateAdapter() {
        getLogger().debug("trying to update adapter after handler received message from loader...");
        if (SessionManager.guardExceptSession(this)) {
            this.getLogger().error("guard update adapter failed by {}, from  {}",
                    StackTraceInfo.getInvokingClassName(),
                    StackTraceInfo.getCurrentClassName());
        } else {
            List<IMessage> messagesList = getSessionManager().getMessageSet().getMessageListCopy();
            User2 currentUser = getSessionManager().getCurrentUser();
            String userFromName = null;
            try {
                IMessage conversationMessageFrom = messagesList.get(0);
                String messageFrom = conversationMessageFrom.getFromLogin();
                String messageTo = conversationMessageFrom.getToLogin();
                String userLogin = currentUser.getBaseData().getLogin();
                if (messageFrom != null && messageFrom.equalsIgnoreCase(userLogin)) {
                    userFromName = messageTo;
                } else {
                    userFromName = messageFrom;
                }
            } catch (IndexOutOfBoundsException emptyList) {
                ProfileItem2 profile = CreatedProfiles.getProfileFromIntent(getIntent());
                if (profile != null) {
                    userFromName = profile.getProfileName();
                }
            }
            if (userFromName == null || userFromName.equals(IHtmlParts.P_EMPTY)) {
                this.getLogger().warn("..user in update conversation adapter wasn't detected!!! ");
            }
            // The subtitle is null only before the first refresh, so the name, avatar and task
            // colour are applied once per activity.
            if (this.getTBAB().getSubtitle() == null) {
                this.getTBAB().setSizedSubTitle(userFromName, 12L);
                try {
                    String additionalAvatarUri = getIntent().getStringExtra(ADDITIONAL_AVATAR_URI);
                    Uri parse = Uri.parse(additionalAvatarUri);
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), parse);
                    int colorOfDrawable = getSessionManager().getSettings().getPrimColor().getColorOfDrawable();
                    createAndSetTaskDescription(userFromName,bitmap,colorOfDrawable);
                } catch (Exception e) {
                    getLogger().error("Cant get image in  add avatar image to set in CV Activity {}",e.getMessage());
                }
            }
            this._userFromName = userFromName;
            this.getLogger().debug("Updating adapter after downloading sent message...");
            ListView listView = getListView(getMainView().getRootView());
            ListAdapter adapter = (listView != null) ? listView.getAdapter() : null;
            if (adapter != null && MessagesAdapter.class.isAssignableFrom(adapter.getClass())) {
                MessagesAdapter messagesAdapter = (MessagesAdapter) adapter;
                messagesAdapter.refresh(messagesList, true);
            }
            //select first item in the list
            if (listView != null) {
                // Reading from the bottom keeps the list scrolled to the newest row on every
                // change. Otherwise automatic scrolling is off and the selection jumps to the top.
                if (getActualStackFromBottom()) {
                    listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                } else {
                    listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
                    listView.setSelectionAfterHeaderView();
                }
            }
            checkUserOnlineBasedOnSettings();
        }
    }

    /**
     * When no send fragment is attached, the request is dropped and only a warning is logged.
     */
    private void sendRequestToUpdateConversation() {
        try {
            this.getSendMessageFragment().onUpdateFragment(false, 2);
        } catch (NoSuchElementException nse) {
            this.getLogger().warn(nse.getMessage());
        }
    }

    /**
     * True when at least one message is loaded, or when the current user's activation check 310
     * passes. A null or empty list falls through to the activation check.
     */
    private boolean isAllowedForRefreshButton(@NonNull User2 currentUser, @Nullable List<IMessage> messagesList) {
        return ((messagesList != null && !messagesList.isEmpty()) || currentUser.getActivation().existAndIsValid(310));
    }

    /**
     * Never returns null: anything other than a SendMessageFragment in the slot, including
     * nothing, throws NoSuchElementException.
     */
    @NonNull
    private SendMessageFragment getSendMessageFragment() throws NoSuchElementException {
        Fragment fr = this.getFragmentManager().findFragmentById(R.id.fSendMessage);
        if (!(fr instanceof SendMessageFragment)) {
            throw new NoSuchElementException("Error. Can't get send message fragment!");
        }
        return (SendMessageFragment) fr;
    }

    @Nullable
    public ListView getListView(View rootView) {
        return rootView != null ? (ListView) rootView.findViewById(R.id.lv_messages) : null;
    }

    @Override
    public void onLocationChanged(User2 participant, Location where) {
        getSessionManager().getRemoteUserSession().removeLocationChangesReceiver(this);
        Resources resources = getResources();
        boolean allow = participant != null && participant.getLocationSettings() != null && participant.getLocationSettings().isReportPermitted();
        boolean currentUserAllow = getSessionManager().getCurrentUser().getLocationSettings().isReportPermitted();
        String last_know_location_label = resources.getString(R.string.last_known_location);
        UtilsGeo.GeoAddress address = UtilsGeo.getAddress(this, where, currentUserAllow, allow);
        int i1 = address.getStatus() ? 1 : -1;
        String msg = last_know_location_label + " " + address.getLocality();
        DefaultMessage errorMessage = MessageManager.system.createMessageById(i1, msg);
        // Shows the result through the inform handler with code 33. The liner shows "OK" and
        // treats a click as handled.
        this.sendErrorMessageViaInformHandler(33, errorMessage, new LinerListener() {
            @Override
            public String onLinerShow(Liner thisLiner) {
                return "OK";
            }

            @Override
            public boolean onLinerClick(Liner liner) {
                return true;
            }

            public void onErrorFromHandler(DefaultMessage errorMessage) {

            }
        });
    }

    @Override
    public boolean isWeakReferant() {
        return true;
    }
}
