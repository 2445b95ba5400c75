/*
 * Runs the signed-in user's home screen: a navigation drawer whose entries each open a
 * NavigationFragment in the MainView auxiliary container. A successful create builds the menu
 * adapter, with each entry's visibility taken from AppConfig component switches. On an instance's
 * first pass it also builds and binds the view, schedules or cancels the profile alarm, and
 * registers a remote-message receiver that shows messages in a dialog on the UI thread. Resume
 * re-initialises the adapter, informs and advert header; new intents open conversations or
 * re-select the dashboard. Back presses go first to the adapter, then to the conversation
 * fallback, and finally move the task to the back.
 */
package pl.torvavik.projects.android.datezone.gui.user.content;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.Vector;

import pl.torvavik.base.android.activities.IActivity;
import pl.torvavik.base.android.adapters.navigation.NavigationAdapter;
import pl.torvavik.base.android.adapters.navigation.NavigationFragmentAdapter;
import pl.torvavik.base.android.applications.PoolApp;
import pl.torvavik.base.android.listener.EmptyComponentListener;
import pl.torvavik.base.android.dialogs.ExtendedDialog;
import pl.torvavik.base.android.fragments.NavigationFragment;
import pl.torvavik.base.android.utils.alarms.UtilsAlarms;
import pl.torvavik.base.android.utils.graphics.UtilsGraphics;
import pl.torvavik.base.android.utils.intents.UtilsIntent;
import pl.torvavik.base.android.utils.resources.UtilsResources;
import pl.torvavik.base.android.utils.text.UtilsText;
import pl.torvavik.base.android.utils.views.UtilsViewsBase;
import pl.torvavik.base.android.views.MainView;
import pl.torvavik.base.android.widgets.Toolbar;
import pl.torvavik.base.android.widgets.toolbar.ToolbarActionBar;
import android.support.annotation.Nullable;
import pl.torvavik.base.common.constrains.constants.ByteSymbols;
import pl.torvavik.monitoring.OnRemoteMessageReceiver;
import pl.torvavik.monitoring.messaging.IExMessage;
import pl.torvavik.os.android.activities.UtilsActivities;
import pl.torvavik.os.android.ads.cepheus.anads.AnAdsCommon;
import pl.torvavik.os.android.spannable.StyledSpannableBuilder;
import pl.torvavik.os.android.threads.BootThread;
import pl.torvavik.os.client.User2;
import pl.torvavik.os.client.SessionManager2;
import pl.torvavik.os.settings.AppConfig;
import pl.torvavik.projects.android.datezone.R;
import pl.torvavik.projects.android.datezone.activities.BaseDatezoneActivity;
import pl.torvavik.projects.android.datezone.dao.IMessage;
import pl.torvavik.projects.android.datezone.dao.NavigationMenuItem;
import pl.torvavik.projects.android.datezone.dao.VisibleFlag;
import pl.torvavik.projects.android.datezone.fragments.NavMyVirtualCurrencyFragment;
import pl.torvavik.projects.android.datezone.gui.content.NavContentFragment;
import pl.torvavik.projects.android.datezone.gui.ranks.NavRanksFragment;
import pl.torvavik.projects.android.datezone.gui.user.content.contests.NavContestFragment;
import pl.torvavik.projects.android.datezone.gui.user.content.dash.DashboardFragment;
import pl.torvavik.projects.android.datezone.gui.user.content.followers.NavFollowingFragment;
import pl.torvavik.projects.android.datezone.gui.user.content.friends.NavFriendsFragment;
import pl.torvavik.projects.android.datezone.gui.user.content.mail.NavConversationsFragment;
import pl.torvavik.projects.android.datezone.gui.user.content.notifications.NavNotificationsFragment;
import pl.torvavik.projects.android.datezone.gui.user.profile.NavMyProfileFragment;
import pl.torvavik.projects.android.datezone.gui.user.search.NavSearchProfileFragment;
import pl.torvavik.projects.android.datezone.uncleaned.listeners.NavigationDrawerListener;
import pl.torvavik.projects.android.datezone.uncleaned.listeners.OnNavigationItemClickListener;
import pl.torvavik.projects.android.datezone.uncleaned.runnable.ActivityRunnable;
import pl.torvavik.projects.android.datezone.uncleaned.runnable.ConversationStartRunnable;

/**
 * Home activity that hosts a navigation drawer; each drawer entry maps to a NavigationFragment
 * shown in MainView.AuxViewId. The adapter and the main view are built once and
 * reused on later create calls.
 */
public class DatezoneHomeActivity extends BaseDatezoneActivity
  {


    /**
     * Kept in a field so that the anonymous listener can pass this same object back to the boot
     * thread from onInvalidated. Each successful create replaces it with a new listener.
     */
    private EmptyComponentListener sessionBootListener;
    /**
     * Delay in milliseconds before ad initialisation is posted from createView, so 3000 means
     * about three seconds after the view is built.
     */
    private static final long adInitDelayMs = 3000;
    /**
     * drawer listener page changes
     */
    private NavigationDrawerListener drawerListener;
    /**
     * main view
     */
    private MainView mainView;
    /**
     * intent of the parse user profile alarm
     */
    private static Intent parseUserProfileIntent;

    /**
     * Returns null until createView has run on this instance's first successful create.
     */
    @Override
    public MainView getMainView()
      {
        return mainView;
      }
    /**
     * navigation adapter
     */
    private NavigationFragmentAdapter navigationAdapter;

    /**
     * Both ids are generated once per process because they are static, so every instance of the
     * activity shares them. trySettleNewUser and onConversationFragmentBack use them to find the
     * dashboard and conversation entries by id rather than by position.
     */
    private static final int conversationMenuId = UtilsViewsBase.generateViewId();
    private static final int dashboardMenuId = UtilsViewsBase.generateViewId();
    /**
     * drawer list view
     */
    private AbsListView mainDrawerListView;
    /**
     * main drawer layout
     */
    private DrawerLayout drawerLayout;

    /**
     * Forwards the result to the fragment currently shown for the checked drawer entry. It goes
     * from the checked position to the menu item, then to its NavigationFragment and that
     * fragment's initial container id, and finally to whatever the fragment manager holds in that
     * container. Any exception along the way, such as no adapter or no valid checked position, is
     * caught and only its message is logged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
      {
        super.onActivityResult(requestCode, resultCode, data);
        try
          {
            // invoke on result current fragment
            AbsListView mainDrawerListView = getMainView().getMainDrawerListView();
            NavigationFragmentAdapter adapter = (NavigationFragmentAdapter) mainDrawerListView.getAdapter();
            int position = mainDrawerListView.getCheckedItemPosition();
            NavigationMenuItem itemData = adapter.getItem(position);
            NavigationFragment fragment = itemData.getNavigationFragment();
            int viewId = fragment.getInitialContainerViewId();
            android.app.Fragment frg;
            // The result is forwarded only when a fragment is attached to that container;
            // otherwise it is dropped.
            if ((frg = getFragmentManager().findFragmentById(viewId)) != null)
              {
                frg.onActivityResult(requestCode, resultCode, data);
              }
          }
        catch (Exception e)
          {
            getLogger().error(e.getMessage());
          }
      }
    /**
     * Runs on every successful create and re-registers the boot listener each time. The adapter
     * and the view are built only while their fields are still null on this instance.
     */
    @Override
    protected void onGuardCreateSuccess(@Nullable Bundle savedInstanceState)
      {
        super.onGuardCreateSuccess(savedInstanceState);
        getSettings().getPreferenceExplicitDebugLevel();
        getEventsInterface(this).sendScreen("DatezoneHomeActivity");
        if (navigationAdapter==null)
        {
            // get styled spannables
            final StyledSpannableBuilder newSSB = UtilsText.getStyledSpannableStringBuilder(
                    getString(R.string.new_text), 0xFFFFFF00, 0.7f);
            final StyledSpannableBuilder shortlySB = UtilsText.getStyledSpannableStringBuilder(
                    getString(R.string.shortly_text), 0xFF00FF00, 0.7f);
            // get avatar resource for the user's gender
            int gender_id = getSessionManager().getCurrentUser()
                    .getBaseData().getGenderId();
            int profileResId = UtilsGraphics.getAvatarResIdBaseOnGender(this, gender_id, "32");
            // name panel
            Vector<NavigationMenuItem> navigationMenuElementsVector = new Vector<>();
            // add fragments
            //
            final AppConfig settings = getSettings();
            // Entries are added in drawer order, so the dashboard comes first and conversations
            // second. openConversationList clicks index 1, and back handling and setView select
            // index 0. Each visibility flag is isComponentEnabled(id) for that entry's component
            // id, and a null settings object yields getVisibleFlag(false). Only these first two
            // entries get explicit ids, which lets later lookups find them by id.
            navigationMenuElementsVector.add(
                    new NavigationMenuItem(this, dashboardMenuId,new DashboardFragment(),
                    R.drawable.dashboard_draw_32, VisibleFlag.getVisibleFlag(
                        settings != null && settings.isComponentEnabled(100))));   // 100
            navigationMenuElementsVector.add(
                    new NavigationMenuItem(this, conversationMenuId,
                    new NavConversationsFragment(), R.drawable.mail_draw_32, VisibleFlag.getVisibleFlag(
                        settings != null && settings.isComponentEnabled(101))));  // 101
            navigationMenuElementsVector.add(
                    new NavigationMenuItem(this, new NavFriendsFragment(),
                    R.drawable.friends_draw_32, VisibleFlag.getVisibleFlag(
                        settings != null && settings.isComponentEnabled(103)))); // 103
            navigationMenuElementsVector.add(
                    new NavigationMenuItem(this, new NavFollowingFragment(),
                    R.drawable.followers_draw_32, VisibleFlag.getVisibleFlag(
                        settings != null && settings.isComponentEnabled(104)))); // 104 
            navigationMenuElementsVector.add(
                    new NavigationMenuItem(this, new NavNotificationsFragment(),
                    R.drawable.notepad_draw_32, VisibleFlag.getVisibleFlag(
                        settings != null && settings.isComponentEnabled(106))));// 106
            navigationMenuElementsVector.add(
                    new NavigationMenuItem(this, new NavSearchProfileFragment(),
                    R.drawable.search_draw_32, VisibleFlag.getVisibleFlag(
                        settings != null && settings.isComponentEnabled(105))));// 105
            navigationMenuElementsVector.add(
                    new NavigationMenuItem(this, new NavContentFragment(),
                    R.drawable.tresci_draw_32, VisibleFlag.getVisibleFlag(
                        settings != null && settings.isComponentEnabled(200))));
            navigationMenuElementsVector.add(
                    new NavigationMenuItem(this, new NavRanksFragment(),
                    R.drawable.rate_draw_32, VisibleFlag.getVisibleFlag(
                        settings != null && settings.isComponentEnabled(210)))
                            .setIconBadgeText(newSSB));
            navigationMenuElementsVector.add(
                    new NavigationMenuItem(this, new NavMyProfileFragment(), profileResId,
                        VisibleFlag.getVisibleFlag(
                            settings != null && settings.isComponentEnabled(102))));// 102
            navigationMenuElementsVector.add(
                    new NavigationMenuItem(this, new NavMyVirtualCurrencyFragment(),
                    R.drawable.vcurrency_draw_32, VisibleFlag.getVisibleFlag(
                        settings != null && settings.isComponentEnabled(107)))// 107
                            .setIconBadgeText(newSSB));
            // The contest entry is built without a visibility flag and is marked disabled but
            // visible, with the "shortly" badge on its icon. The finished vector then goes into a
            // NavigationFragmentAdapter whose fragments use MainView.AuxViewId as their container.
            navigationMenuElementsVector.add(
                new NavigationMenuItem(this, new NavContestFragment(),
                    R.drawable.contest_draw_32)
                    .setIconBadgeText(shortlySB).setDisableButVisible());
            //
            // set adapter
            navigationAdapter =
                    new NavigationFragmentAdapter(getSessionManager(),
                            getFragmentManager(), navigationMenuElementsVector).setFragmentsContainerInitialViewId(
                        MainView.AuxViewId);

        }
        // Runs once per instance because createView assigns mainView. The alarm and the message
        // receiver are therefore not registered again on later create calls.
        if (mainView == null)
          {
            createView();
            // setView needs both the mainView from createView and the navigationAdapter built
            // above. Next, the alarm intent is stored in the static field so that later instances
            // reschedule or cancel the same intent under the same id.
            setView(savedInstanceState);
            //alarm
            parseUserProfileIntent = setParseUserProfileAlarm(getApplicationContext(), parseUserProfileIntent,
                998877);
            // add new remote user message receiver
            // the receiver is keyed by the user whose remote messages it gets: the current user
            final User2 login = getSessionManager().getCurrentUser();
            //messages
            getSessionManager().getRemoteUserSession().addExMessageReceiver(login,
                new OnRemoteMessageReceiver()
                {
                    @Override
                    public boolean isWeakReferant() {
                        return true;
                    }

                    // Handles a message only when it is non-null and isRemote() is true, its
                    // IMessage is non-null, and its recipient is null, empty, "login_unset" or the
                    // current login. The comparison ignores case, so a recipient "ABC" matches a
                    // current login "abc". It returns true only in that case, and false for every
                    // other message.
                    @Override
                    public boolean onNewRemoteExMessageReceived(final User2 user, IExMessage remoteExMessage)
                    {
                        boolean handled = false;
                        if (remoteExMessage != null) {
                          if (remoteExMessage.isRemote()) {
                              final IMessage message = remoteExMessage.getMessage();
                              final SessionManager2 sessionManager = getSessionManager();
                              // The current login is read each time a message arrives, not
                              // captured when the receiver was registered.
                              final String user_login = sessionManager.getCurrentUser().
                                  getBaseData().getLogin().toLowerCase();
                              if(message!=null) {
                                  final DatezoneHomeActivity datezoneHomeActivity = DatezoneHomeActivity.this;
                                  final String toLogin = message.getToLogin();
                                  // no recipient, this user or an unset login
                                  if (toLogin == null || toLogin.isEmpty() || toLogin.equalsIgnoreCase(user_login) ||
                                      toLogin.equalsIgnoreCase("login_unset"))
                                  {
                                      //
                                      PoolApp.pEx(datezoneHomeActivity).executeOnUIThread(new Runnable() {
                                          // Runs on the UI thread through executeOnUIThread. It
                                          // shows a themed dialog titled with the sender's login
                                          // and holding the message text with a single OK dismiss
                                          // button, then reports a RemoteMessageReceived event
                                          // with both logins.
                                          @Override
                                          public void run() {
                                              String fromLogin = message.getFromLogin();
                                              // message dialog
                                              final ExtendedDialog dialog = ExtendedDialog.createThemedDialog(
                                                  datezoneHomeActivity, sessionManager, fromLogin, message.getText());
                                              dialog.setDismissButton(datezoneHomeActivity.getResources().getString(R.string.OK));
                                              dialog.show();
                                              //sending event
                                              getEventsInterface(datezoneHomeActivity).sendUserActionEvent(
                                                  "RemoteMessageReceived", fromLogin, toLogin);
                                          }
                                      });
                                      // message has been handled
                                      handled = true;
                                  }
                              }
                          }
                      }
                        return handled;
                    }
                });
          }
        //On boot complete listener
        sessionBootListener = new EmptyComponentListener()
        {
            // Once the session manager is initialised, the activity's token is set as its binder.
            @Override
            public void sessionManagerInitialized(SessionManager2 sessionManager)
            {
                    super.sessionManagerInitialized(sessionManager);
                    sessionManager.setBinder(getToken());
            }

            @Override
            public void onInvalidated(Integer[] superId, int state)
            {
                super.onInvalidated(superId, state);
                // register again after invalidation
                if (state == -1 && BootThread.isInitialized()) {
                    BootThread.get().addOnBootComponentInitializedWeakListener(sessionBootListener);
                }
            }
        };
        // When BootThread is not initialised, the listener is created but not registered here.
        if(BootThread.isInitialized())
            BootThread.get().addOnBootComponentInitializedWeakListener(sessionBootListener);
      }

    /**
     * drawerListener is null until setView runs, so configuration changes before then only reach
     * the superclass.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
      {
        super.onConfigurationChanged(newConfig);
        if (drawerListener != null)
          {
            drawerListener.changeDrawerState(newConfig);
          }
      }

    /**
     * Creates the receiver intent only when none is passed in and a context is available, so a
     * stored intent is reused across calls. An interval of 0 cancels the alarm under the given id;
     * any other value schedules or updates it with that interval. For example, a first call with a
     * null intent and a non-zero interval creates the intent and schedules it, and a later call
     * returning 0 cancels that same intent. The intent is returned so the caller can store it.
     */
    private Intent setParseUserProfileAlarm(@Nullable final Context context,
                                            @Nullable Intent prevItem, final int id) {
      //
      final int interval = getSettings().getAlarmReceiverInterval();
      if (prevItem == null && context != null) {
          prevItem = UtilsIntent.createParseUserProfileReceiverIntent(context);
      }
      if (interval == 0) {
          // cancel alarm event
          UtilsAlarms.cancelAlarm(context, prevItem, id);
      } else {
          // schedule or modify alarm event
          UtilsAlarms.scheduleAlarm(context, prevItem, id, interval);
      }
      return prevItem;
    }

    /**
     * Builds the MainView with toolbar and progress drawables taken from the current settings. It
     * then posts ad initialisation through the view's postDelayed, so it runs on the UI thread
     * adDelayMs later. When AnAdsCommon.getInstance returns null, no ad initialisation happens.
     */
    private void createView()
    {
        mainView = new MainView(this, true)
                .setToolbarExDrawable(peekSettings())
                .setProgressIndeterminateDrawable(peekSettings());
        //

        mainView.postDelayed(new ActivityRunnable(this) {
            @Override
            public void run() {
                IActivity activity = getAsOrNull(IActivity.class);
                AnAdsCommon adsCommon = AnAdsCommon.getInstance(activity.getActivity());
                if (adsCommon != null) {
                    adsCommon.initializeWithinActivity(peekSettings(), activity);
                }
            }
        }, adInitDelayMs);

    }

    @Override
    protected void onGuardPauseSuccess()
      {
        super.onGuardPauseSuccess();
      }
    
	/**
	 * On every resume, the drawer adapter's initializeIfNeed is called, and failures there are
	 * only printed. The activity then registers itself as the inform handler's default activity,
	 * applies the inform visibility setting and refreshes the advert header. Each try block is
	 * independent, so a failure in one does not skip the steps that follow.
	 */
	@Override
    protected void onGuardResumeSuccess()
      {
        super.onGuardResumeSuccess();
      	// init adapter listView
      	try
  	      {
    	    AbsListView mainDrawerListView = getMainView().getMainDrawerListView();
            NavigationFragmentAdapter adapter = (NavigationFragmentAdapter)mainDrawerListView.getAdapter();
            adapter.initializeIfNeed(this);
  	      }
  	    catch (Exception e)
  	      {
  	        e.printStackTrace();
  	      }
        //set as last default activity
        getServiceInformHandler().setDefaultActivity(this);
        // apply enabled informs
        final AppConfig settings = peekSettings();
        // Informs stay hidden when settings are null or notifications about app actions are off;
        // only a non-null config with that option on makes them visible.
        final boolean informsEnabled = settings != null && settings.getNotificationAboutAppActions();
        getServiceInformHandler().setInfoVisible(informsEnabled);
        try
          {
            // refresh advert header
    	    getMainView().getAdvertHeaderView().forceRefresh();
          }
        catch (Exception e)
          {
            e.printStackTrace();
          }
      }

    /**
     * setContentView (main view)
     * bind drawer listener and toolbar
     * init OnItemClickListener , and set navigation adapter
     * select first item in view
     */
    private void setView(Bundle savedInstanceState)
      {
        // The content view must be set before the drawer layout and list are looked up from the
        // main view below. The welcome title is set at this point, before the list gets its
        // adapter.
        setContentView(mainView);
        // try settle user messages , evt icons,
        trySettleNewUser(null);
        // main drawer layout
        drawerLayout = getMainView().getMainDrawerLayout();
        drawerListener = new NavigationDrawerListener(MainView.AuxViewId);
        // logo items
        int logoResId = UtilsResources.getDrawableResId(getActivity(), "logo_c1_96x96");
        int logoOpenedResId = UtilsResources.getDrawableResId(getActivity(), "logo_c1_96x96_b1");
        // Closed-drawer logo first and opened-drawer logo second; both are passed to the toolbar
        // together with the drawer listener.
        int[] states = { logoResId, logoOpenedResId };
        // add drawer listener
        drawerLayout.setDrawerListener(drawerListener);
        final ActionBar actionBar = getActionBar();
        // Only an action bar that is a ToolbarActionBar gets the drawer binding; with any other
        // action bar the drawer works without the toolbar hook.
        if (actionBar != null && ToolbarActionBar.class.isAssignableFrom(actionBar.getClass())) {
            ToolbarActionBar toolbarActionBar = (ToolbarActionBar) actionBar;
            final Toolbar toolbar = toolbarActionBar.getToolBarWrapper();
            // the wrapped toolbar may be missing; toolbarActionBar itself is known non-null here
            if (toolbar != null) {
                // bind toolbar with drawer
                toolbar.bindWithDrawer(drawerListener, states);
            }
        }
        // view list settings
        mainDrawerListView = getMainView().getMainDrawerListView();
        // The adapter is attached before the click listener, and the listener before the final
        // performItemClick(null, 0, 0). That call selects position 0, the dashboard, through the
        // same listener a user tap would go through.
        mainDrawerListView.setAdapter(navigationAdapter);
        //
        OnNavigationItemClickListener onMenuClickListener = new OnNavigationItemClickListener();
        //
        mainDrawerListView.setOnItemClickListener(onMenuClickListener);
        // fix focus
        mainDrawerListView.requestFocusFromTouch();
        // selection by used listener
        mainDrawerListView.performItemClick(null, 0, 0);
      }

    /**
     * Delegates unchanged to the superclass.
     */
    @Override
    public String getAction()
      {
        return super.getAction();
      }


    /**
     * Only two action strings are handled. The NEW_MAIL action opens conversations, and "default"
     * re-runs trySettleNewUser; any other action is ignored.
     */
    @Override
    protected void onGuardNewIntentSuccess(Intent intent)
      {
        super.onGuardNewIntentSuccess(intent);
        String action = getAction(intent);
        switch (action)
          {
            case "pl.torvavik.projects.android.datezone.user_panel.mail.NEW_MAIL":
              {
                openConversationList(intent);
                break;
              }
            case "default":
              {
                trySettleNewUser(intent);
                break;
              }
            default:
              {
                break;
              }
          }
      }

    /**
     * Sets a welcome title by replacing the dollar symbol in the template with the string form of
     * the user's base data, passing 14 as the second argument. When the main view exists and its
     * list holds a NavigationAdapter, it selects the first position of the dashboard entry. It
     * then invalidates the conversation entry's fragment when that fragment is a
     * NavConversationsFragment.
     */
    private void trySettleNewUser(Intent intent)
      {
        final Resources resources = getResources();
        final String welcomeText = resources.getString(R.string.welcome_prereplace);
        final User2 user = getSessionManager().getCurrentUser();
        final String login = user.getBaseData().toString();
        // welcome title
        setTitle(welcomeText.replace(ByteSymbols.DOLLAR_STRING, login), 14);
        // check messages
        if(getMainView() != null) {
            AbsListView mainDrawerListView = getMainView().getMainDrawerListView();
            // try get as navigation adapter
            NavigationAdapter navigationAdapter = NavigationAdapter.getAsNavigationAdapter(mainDrawerListView);
            if (navigationAdapter != null) {
                NavigationMenuItem dashItem = navigationAdapter.getItemById(dashboardMenuId);
                if (dashItem != null) {
                    // ! first item in view
                    int firstDashItemPos = navigationAdapter.getFirstPositionById(dashboardMenuId);
                    navigationAdapter.select(getMainView().getContext(), firstDashItemPos);
                }
                NavigationMenuItem item = navigationAdapter.getItemById(conversationMenuId);
                if (item != null) {
                    NavigationFragment navigationFragment = item.getNavigationFragment();
                    if (navigationFragment != null &&
                            NavConversationsFragment.class.isAssignableFrom(navigationFragment.getClass())) {
                        navigationFragment.invalidate();
                    }
                }
            }
        }
      }

    /**
     * When the intent carries the "cv_notification_id_key" extra, a ConversationStartRunnable for
     * that id is run directly on the calling thread. Otherwise the drawer list is found in the
     * root view and position 1, the conversations entry in build order, is clicked. Only
     * InstantiationException is caught here.
     */
    private void openConversationList(Intent intent)
      {
       try
          {
            String userId = intent.getStringExtra("cv_notification_id_key");
            if(userId!=null){
                new ConversationStartRunnable(this, userId, true).run();
            }
            else {
              // message intent
              View parentView = UtilsActivities.tryGetRootView(this);
              if(parentView!=null) {
                  mainDrawerListView = (ListView) parentView.findViewById(MainView.NavViewId);
                  if (mainDrawerListView != null) {
                      ListAdapter la = mainDrawerListView.getAdapter();
                      if (la != null) {
                          final View itemView = la.getView(1, null, mainDrawerListView);
                          final long id = la.getItemId(1);
                          // post runnable click
                          mainDrawerListView.post(new Runnable() {
                              @Override
                              public void run() {
                                  mainDrawerListView.performItemClick(itemView, 1, id);
                              }
                          });
                      }
                  }
              }
            }
          }
        catch (InstantiationException e)
          {
            e.printStackTrace();
          }
      }
    
	@Override
    protected void onDestroy()
      {
		super.onDestroy();
      }

    /**
     * The adapter gets the first chance at the back press. If it does not consume it, the
     * conversation check decides between returning to position 0 and moving the task to the back.
     * The method always returns true, so every back press is reported as handled here.
     */
    @Override
    protected boolean onGuardBackPressedSuccess()
      {
        if (!navigationAdapter.handleBackPressed(this, getSettings()))
          {
            boolean isConversationFragment = onConversationFragmentBack(peekSettings());
            if (isConversationFragment)
              {
                // go back to the first item
                AbsListView mainDrawerListView = getMainView().getMainDrawerListView();
                NavigationFragmentAdapter adapter = (NavigationFragmentAdapter) mainDrawerListView.getAdapter();
                adapter.select(this, 0);
              }
            else
              {
                moveTaskToBack(true);
              }
          }
        return true;
      }

    /**
     * Returns true only when the conversation entry is the current item, the config is non-null
     * and navigation history is disabled. For example, with history enabled it returns false, and
     * the back press moves the task to the back. Any exception while reading the adapter leaves
     * the result false.
     */
    private boolean onConversationFragmentBack(@Nullable AppConfig nullableConfigInstance)
      {
        boolean result = false;
        try
          {
            AbsListView mainDrawerListView = getMainView().getMainDrawerListView();
            // get as navigation adapter first
            NavigationFragmentAdapter adapter = (NavigationFragmentAdapter) mainDrawerListView.getAdapter();
            boolean isMailChecked = adapter.isCurrentItem(conversationMenuId);
            result = isMailChecked && nullableConfigInstance != null && !nullableConfigInstance.isNavigationHistoryEnabled();
          }
        catch (Exception e)
          {
            e.printStackTrace();
          }
        return result;
      }
  }
