package pl.torvavik.os.android.crash;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceFragment;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ch.qos.logback.classic.Logger;

import java.lang.ref.WeakReference;

import pl.torvavik.base.android.widgets.liner.Liner;
import pl.torvavik.base.common.R;
import android.support.annotation.Nullable;
import pl.torvavik.base.common.logging.core.RootLogger;
import pl.torvavik.os.android.activities.UtilsActivities;
import pl.torvavik.os.messages.MessageManager;
import pl.torvavik.projects.android.datezone.services.user_panel.notifications.ExtendedNotification;
import pl.torvavik.projects.android.datezone.uncleaned.listcontracts.LinerListener;
import pl.torvavik.projects.android.datezone.uncleaned.listcontracts.TargetedMessageHandler;

/**
 * Class InformHandler.
 */
public class InformHandler extends Handler {

    /**
     * The Constant MSG_NONE.
     */
    public static final int MSG_NONE = -1;

    /**
     * The Constant MSG_SYNC_START.
     */
    public static final int MSG_SYNC_START = 100;

    /**
     * The Constant MSG_SYNC_END.
     */
    public static final int MSG_SYNC_END = MSG_SYNC_START+1;

    /**
     * The Constant MSG_PROGRESS.
     */
    public static final int MSG_PROGRESS = 2;

    /**
     * The Constant MSG_SYNC_ABORTED.
     */
    public static final int MSG_SYNC_ABORTED = MSG_SYNC_START + 3;

    /**
     * The Constant MSG_SYNC_DISABLED.
     */
    public static final int MSG_SYNC_DISABLED = MSG_SYNC_START + 4;


    /**
     * The Constant MSG_NOTIFICATIONS.
     */
    public static final int MSG_NOTIFICATIONS = 4;

    /**
     * The Constant MSG_ID_6.
     */
    public static final int MSG_ID_6 = 6;

    /**
     * The Constant MSG_ID_7.
     */
    public static final int MSG_ID_7 = 7;

    /**
     * The Constant MSG_ID_8.
     */
    public static final int MSG_ID_8 = 8;

    /**
     * The Constant MSG_ID_9.
     */
    public static final int MSG_ID_9 = 9;

    /**
     * The Constant MSG_INDEF.
     */
    public static final int MSG_INDEF = -2;

    /**
     * The Constant MSG_UNKNOWN.
     */
    public static final int MSG_UNKNOWN = -1;

    /**
     * The Constant MSG_NEUTRAL.
     */
    public static final int MSG_NEUTRAL = 0;

    /**
     * The Constant MSG_DISMISS.
     */
    public static final int MSG_DISMISS = 99;
    /**
     * The Constant MSG_ID_11.
     */
    public static final int MSG_ID_11 = 11;

    /**
     * The Constant MSG_BLOCK.
     */
    public static final int MSG_BLOCK = 13;

    /**
     * The Constant MSG_ID_14.
     */
    public static final int MSG_ID_14 = 14;

    /**
     * The Constant MSG_UNBLOCK.
     */
    public static final int MSG_UNBLOCK = 200;

    /**
     * The Constant MSG_PROGRESS_CHECK.
     */
    public static final int MSG_PROGRESS_CHECK = 2000;
    /**
     * Marker for no user defined color.
     */
    private static final int NO_COLOR = -10;

    /**
     * The Constant DEFAULT_MAX_LINES.
     */
    private static final int DEFAULT_MAX_LINES = 6;

    /**
     * The Constant NO_STATE.
     */
    private static final int NO_STATE = -1;

    /**
     * The Liner.
     */
    private Liner snackLiner;

    /**
     * The Snack listener.
     */
    private LinerListener snackListener;

    /**
     * The Blocked what.
     */
    private int blockedWhat;

    /**
     * The Progress visible.
     */
    private boolean progressVisible;

    /**
     * The Info visible.
     */
    private boolean infoVisible;

    /**
     * The Max lines.
     */
    private int maxLines = DEFAULT_MAX_LINES;

    /**
     * The Realtime notifications.
     */
    private boolean realTimeNotifications = true;

    /**
     * The User defined bg color.
     */
    private int userDefinedBgColor = NO_COLOR;

    /**
     * The User defined text color.
     */
    private int userDefinedTextColor = NO_COLOR;

    /**
     * The Snack click listener.
     */
    private View.OnClickListener snackClickListener = new View.OnClickListener() {

        // This shared listener reads snackListener at click time, so it acts on the listener
        // stored by the latest showSnack. It then clears that listener and lifts any block, so one
        // click releases messages held since MSG_BLOCK.
        @Override
        public void onClick(View v) {
            // listener for change
            boolean shouldDismiss = true;
            // proceed with action
            if (snackListener != null) {
                // ask listener whether to dismiss
                shouldDismiss = snackListener.onLinerClick(snackLiner);
            }
            // if should dismiss
            if (shouldDismiss) {
                dismissSnack();
            }
            // remove callback
            snackListener = null;
            // remove block sync
            unblockNative();
        }
    };

    /**
     * Gets logger.
     *
     * @return the logger
     */
    private static Logger getLogger() {
        return RootLogger.get().getRootLogger();
    }

    /**
     * Instantiates a new Inform handler.
     *
     * @param looper   the looper
     * @param activity the activity
     */
    public InformHandler(Looper looper, Activity activity) {
        super(looper);
        // if looper null
        if (looper == null) {
            getLogger().warn(" Looper in {} null! Pleas check it!!!", getClass().getSimpleName());
        }
        // Held weakly so the handler does not keep the activity alive; getActivity returns null
        // once it is collected.
        this.activityRef = new WeakReference<>(activity);
        unblockNative();
    }

    /**
     * Realtime notifications enabled boolean.
     *
     * @return the boolean
     */
    private boolean realtimeNotificationsEnabled() {
        return this.realTimeNotifications;
    }

    /**
     * Sets realtime notifications enabled.
     *
     * @param realtimeNotificationsEnabled the realtime notifications enabled
     */
    public void setRealTimeNotificationsEnabled(boolean realtimeNotificationsEnabled) {
        this.realTimeNotifications = realtimeNotificationsEnabled;
    }

    /**
     * Instantiates a new Inform handler.
     */
    public InformHandler(){
        // this(null) resolves to the Activity constructor, giving the main looper and no activity
        // until setDefaultActivity is called.
        this(null);
    }


    /**
     * Instantiates a new Inform handler.
     *
     * @param activity the activity
     */
    public InformHandler(Activity activity) {
        this(Looper.getMainLooper(), activity);
    }


    /**
     * Unblock native.
     */
    private void unblockNative() {
        // unblock sync
        this.blockedWhat = -1;
    }

    /**
     * Is blocked boolean.
     *
     * @param what the what
     * @return the boolean
     */
    private boolean isBlockedNative(int what) {
        // While blockedWhat holds anything but -1, every message is held back except MSG_PROGRESS
        // (2) and MSG_PROGRESS_CHECK (2000), so progress updates keep flowing during a block.
        return (this.blockedWhat != -1 && what != MSG_PROGRESS && what != MSG_PROGRESS_CHECK);
    }

    /**
     * Block native.
     *
     * @param msg the msg
     */
    private void blockNative(Message msg) {
        // block sync
        this.blockedWhat = msg.what;
    }


    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // get what
        int what = msg.what;
        // MSG_UNBLOCK is tested before the block check so it always gets through; otherwise a
        // blocked handler could not be released by message.
        if (what == MSG_UNBLOCK) {
            unblockNative();
            return;
        }
        // if blocked or should postpone
        if (isBlockedNative(what)) {
            // The looper recycles msg once handleMessage returns, so a copy is posted rather than
            // msg itself. Messages that shouldPost rejects are dropped, not queued.
            if(shouldPost(msg)) {
                // repost in 1s
                sendMessageDelayed(obtainMessage(msg.what, msg.arg1, msg.arg2, msg.obj), 1000);
            }
            return;
        }
        String errorMsg = null;
        View view = null;
        // get activity
        Activity activity  = getActivity();
        // get object
        Object obj = msg.obj;
        // if activity not null
        if(activity != null ) {
            // if obj not null
            if(obj != null) {
                // type class of obj
                Class<?> clazz = obj.getClass(); {
                    // lookup targeted message
                    if(TargetedMessageHandler.class.isAssignableFrom(clazz)){
                        // A message aimed at another activity class goes to onUntargeted, and a
                        // false result drops it. A null target matches any activity.
                        TargetedMessageHandler targetedMessage = (TargetedMessageHandler) obj;
                        Class target = targetedMessage.getTarget();
                        // if targeted at another activity class
                        if(target != null && !target.equals(activity.getClass())){
                            getLogger().warn("Passing untargeted msg in service inform handler...");
                            // handle it with method.
                            boolean proceed = targetedMessage.onUntargeted(msg);
                            if(!proceed){
                                getLogger().warn("Untargeted msg in service inform handler - droping!");
                                return;
                            }
                        }
                    }
                }
            }
            try{
                // get root view of activity
                view = UtilsActivities.tryGetRootView(activity);
            } catch (InstantiationException e) {
                errorMsg = e.getMessage();
            }
        } else {
            errorMsg = "activity variable from handler null (cou;d'nt determine view)";
        }
        if(obj != null) {
            Class<?> clazz = obj.getClass();
            // A root view found from an Activity or Fragment passed as obj replaces the one from
            // the handler's activity. If that lookup throws, the earlier view is kept.
            if (Activity.class.isAssignableFrom(clazz) ||
                    Fragment.class.isAssignableFrom(clazz) ||
                    PreferenceFragment.class.isAssignableFrom(clazz)) {
                try {
                    view = UtilsActivities.tryGetRootView(obj);
                } catch (InstantiationException e) {
                    errorMsg = e.getMessage();
                }
            }
            if(view == null) {
                errorMsg += " didn't also determine view from passed to handler non-null object!";
            }
        } else {
            errorMsg += " didn't also determine view from passed to handler object as it was null!";
        }
        boolean shouldShowMsg = false;
        // if view not null
        if (view != null) {
            MessageManager.DefaultMessage message = null;
            // get resources
            Context context = view.getContext();
            Resources resources = context.getResources();
            // handle message
            while(true) {
                switch (what) {
                    case MSG_NOTIFICATIONS: {
                        // Counts show only when infoVisible; otherwise the message is consumed
                        // with nothing shown. arg1 is both the plural quantity and the number
                        // printed.
                        if(infoVisible){
                            int arg = msg.arg1;
                            // show as SnackBar
                            String msgText = resources.getQuantityString(R.plurals.numberOfNotifications, arg, arg);
                            // show long snack
                            showNeutralLongSnack(view,msgText);
                        }
                        break;
                    }
                    case MSG_SYNC_START:{
                        String msgText = resources.getString(R.string.conversationList_synchronization_start_text);
                        // if toastable
                        if(infoVisible) {
                            // show short snack
                            showNeutralShortSnack(view,msgText);
                        } else {
                            msgText = resources.getString(R.string.synchronising_text);
                            // Without snacks, the start is shown as a bar at 0 of 1 with the
                            // syncing label.
                            setProgress(view,0,1,msgText);
                        }
                        break;
                    }
                    case MSG_SYNC_END:{
                        String msgText = resources.getString(R.string.conversationList_synchronization_end_text);
                        if(infoVisible) {
                            // show short snack
                            showNeutralShortSnack(view,msgText);
                        } else {
                            // progressVisible is cleared first, so the MSG_PROGRESS_CHECK pass
                            // hides the bar through setProgress with -1.
                            progressVisible = false;
                            what = MSG_PROGRESS_CHECK;
                            continue;
                        }
                        break;
                    }
                    case MSG_SYNC_ABORTED:{
                        String msgText = resources.getString(R.string.operation_aborted_text);
                        if(infoVisible) {
                            // show short snack
                            showNeutralShortSnack(view,msgText);
                        } else {
                            // 1 of 1 leaves a full bar carrying the aborted text.
                            setProgress(view,1,1,msgText);
                        }
                        break;
                    }
                    case MSG_SYNC_DISABLED:{
                        String msgText = resources.getString(R.string.synchronisation_disabled_text);
                        if(infoVisible) {
                            // show short snack
                            showNeutralShortSnack(view,msgText);
                        } else {
                            setProgress(view,1,1,msgText);
                        }
                        break;
                    }
                    case MSG_PROGRESS: {
                        int progress = msg.arg1;
                        int max = msg.arg2;
                        // obj must be a String or null here; any other type throws. Sending arg1 =
                        // -1 hides the bar instead.
                        String progressText = (String) obj;
                        // show progress
                        setProgress(view,progress,max,progressText);
                        break;
                    }
                    // Hides the bar only when nothing marked it visible; a MSG_PROGRESS handled
                    // since then keeps it up.
                    case MSG_PROGRESS_CHECK:{
                        if(!progressVisible){
                            setProgress(view,-1,0,null);
                        }
                        break;
                    }
                    case MSG_DISMISS: {
                        dismissSnack();
                        break;
                    }
                    // The block is set before the snack shows. obj must be a LinerListener or
                    // null. With null the block stays until MSG_UNBLOCK. If the listener returns
                    // no action name, showSnack lifts the block at once. Otherwise it lasts until
                    // the action is clicked.
                    case MSG_BLOCK: {
                        // block
                        blockNative(msg);
                        // get string
                        String text = resources.getString(R.string.swipe2open_menu_hint);
                        // show
                        showIndefSnack(view, MSG_NEUTRAL, text, (LinerListener) obj);
                        break;
                    }
                    case 1: {
                        message = MessageManager.system.getErrorForSender(1);
                        break;
                    }
                    case 10:
                    case 12:
                    case 17:
                    case 18:
                    case 19:
                    case 20:
                    case 21:
                    case 22:
                    case 23:
                    case 24:
                    case 25:
                    case 27:
                    case 28:
                    case 29:
                    case 30:
                    case 31:
                    case 32:
                    case 33:
                    case 34:
                        message = MessageManager.system.getErrorForSender(what);
                        break;
                    case 16: {
                        message = MessageManager.system.getErrorForSender(16);
                        break;
                    }
                    // Several local ids map to different sender ids: 9 to 7, 6 to 10, 11 to 8, 8
                    // to 5 and 14 to 3. The ids grouped above pass through unchanged.
                    case MSG_ID_9: {
                        message = MessageManager.system.getErrorForSender(7);
                        break;
                    }
                    case MSG_ID_6: {
                        message = MessageManager.system.getErrorForSender(10);
                        break;
                    }
                    case MSG_ID_11: {
                        message = MessageManager.system.getErrorForSender(8);
                        break;
                    }
                    case MSG_ID_8: {
                        message = MessageManager.system.getErrorForSender(5);
                        break;
                    }
                    case MSG_ID_14: {
                        message = MessageManager.system.getErrorForSender(3);
                        break;
                    }
                    // Only this error uses the bottom-centred layout; every other error passes
                    // shouldShowMsg false and keeps the liner's own layout params.
                    case 15: {
                        shouldShowMsg = true;
                        message = MessageManager.system.getErrorForSender(15);
                        break;
                    }
                    // obj must be an ExtendedNotification. This path returns directly and skips the
                    // error callback below. With realtime notifications off, nothing is shown.
                    case 26: {
                        // got new notifications
                        if (realtimeNotificationsEnabled()) {
                            ExtendedNotification notification = (ExtendedNotification) obj;
                            String nmsg = notification.getMessage(view.getContext());
                            showLongSnackById(view,MSG_SYNC_START,nmsg);
                            return;
                        }
                        break;
                    }
                    // Unknown ids still produce a negative snack, and the id is logged.
                    default: {
                        message = MessageManager.system.createNewNegativeMessage("A message was dispatched to Inform Handler with unknown Sender Id");
                        getLogger().error(message.getMessageText() + "id: {}", what);
                    }
                }
                break;
            }
            // if not null
            if(message != null) {
                // get callback (obj may also be the Activity/Fragment the view was taken from)
                LinerListener serviceObserverListener = obj instanceof LinerListener ? (LinerListener) obj : null;
                // show snack
                showSnack(view, message.getMessageTypeId(), message.getMessageText(), message.getDuration(), serviceObserverListener, shouldShowMsg);
                // callback
                //noinspection ConstantConditions
                if(serviceObserverListener != null) {
                    serviceObserverListener.onErrorFromHandler(message);
                }
            }
        } else {
            getLogger().error("Trying to get view to do work in ServiceInformHandler but failed:  {}",errorMsg);
        }
    }

    /**
     * Sets progress.
     *
     * @param view     the view
     * @param progress the progress
     * @param max      the max
     * @param progressText the progress text
     */
    private void setProgress(View view, int progress, int max, String progressText) {
        RelativeLayout rlProgress = (RelativeLayout) view.findViewById(R.id.rlDashboardProgress);
        if(rlProgress != null ){
            // if hide requested
            if(progress == NO_STATE){
                // not visible
                rlProgress.setVisibility(View.GONE);
                progressVisible = false;
            } else {
                progressVisible = true;
                // visible
                rlProgress.setVisibility(View.VISIBLE);
                // get progress
                ProgressBar pbDash = (ProgressBar) view.findViewById(R.id.pbDashboard);
                if(pbDash != null){
                    // no indeterminate drawable
                    pbDash.setIndeterminateDrawable(null);
                    // not ind
                    pbDash.setIndeterminate(false);
                    // set drawable
                    pbDash.setProgressDrawable(view.getContext().getResources().
                            getDrawable(R.drawable.progress_bar_hor_1));
                    // if max differs
                    if(pbDash.getMax() != max){
                        // set max
                        pbDash.setMax(max);
                    }
                    // update progress
                    pbDash.setProgress(progress);
                    // set inner progress text
                    TextView tvInsideProgress = (TextView) view.findViewById(R.id.tvInsideProgress);
                    if(tvInsideProgress != null){
                        tvInsideProgress.setText(progressText);
                    }
                }
            }
        }
    }

    /**
     * Should post messaqge.
     *
     * @param m the m
     * @return the boolean
     */
    private boolean shouldPost(Message m) {
        // Reposting rule while blocked: ids below 4 only when infoVisible, ids above 4 always, and
        // 4 (MSG_NOTIFICATIONS) only if it is the blocked id itself. Example: MSG_SYNC_START (100)
        // is retried every second until unblocked, while MSG_NOTIFICATIONS is discarded.
        int what = m.what;
        // if what is less than 4 and if info visible or greater than 4 as not visible component
        return (
                (what < 4 && this.infoVisible) || what > 4 ||
                what == blockedWhat
                );
    }

    /**
     * Show neutral snack.
     *
     * @param view            the view
     * @param snackText       the snack text
     * @param customDurations the custom durations
     */
    private void showNeutralSnack(View view, String snackText, int customDurations) {
        this.showSnack(view, MSG_NEUTRAL, snackText,
                customDurations,
                null);
    }

    /**
     * Show neutral short snack.
     *
     * @param view      the view
     * @param snackText the snack text
     */
    private void showNeutralShortSnack(View view, String snackText) {
        // Duration codes in these helpers: -1 for short, 0 for long, -2 for indefinite.
        this.showNeutralSnack(view, snackText, -1);
    }

    /**
     * Show neutral long snack.
     *
     * @param view      the view
     * @param snackText the snack text
     */
    private void showNeutralLongSnack(View view, String snackText) {
        this.showSnack(view, MSG_NEUTRAL, snackText, 0, null);
    }


    /**
     * Show short snack by id.
     *
     * @param view      the view
     * @param msgTypeId the message type id
     * @param snackText the snack text
     */
    private void showShortSnackById(View view, int msgTypeId, String snackText) {
        this.showSnack(view, msgTypeId, snackText, -1, null);
    }


    /**
     * Show long snack by id.
     *
     * @param view      the view
     * @param msgTypeId the message type id
     * @param snackText the snack text
     */
    private void showLongSnackById(View view, int msgTypeId, String snackText) {
        this.showSnack(view, msgTypeId, snackText, 0, null);
    }


    /**
     * Show indef snack by id.
     *
     * @param view      the view
     * @param msgTypeId the message type id
     * @param snackText the snack text
     */
    private void showIndefSnackById(View view, int msgTypeId, String snackText) {
        this.showSnack(view, msgTypeId, snackText, -2, null);
    }

    /**
     * Show indef liner.
     *
     * @param view           the view
     * @param textMessageId  the text message id
     * @param msgText        the msg text
     * @param liner          the liner
     */
    private void showIndefSnack(View view, int textMessageId, String msgText, LinerListener liner) {
        this.showSnack(view, textMessageId, msgText, -2, liner);
    }

    /**
     * Show snack.
     *
     * @param view             the view
     * @param textMessageId   the text message id
     * @param text              the msg text
     * @param duration          the duration
     * @param serviceLinerListener the liner
     */
    private void showSnack(View view, int textMessageId, String text, int duration, LinerListener serviceLinerListener) {
        // The five-argument form always applies the bottom-centred layout.
        this.showSnack(view, textMessageId, text, duration, serviceLinerListener, true);
    }

    /**
     * Show snack.
     *
     * @param view              the view
     * @param textMessageId     the text message id
     * @param msgText           the msg text
     * @param duration          the duration
     * @param liner             the liner
     * @param initMessageLayout the init message layout
     */
    private void showSnack(View view, int textMessageId, String msgText, int duration, LinerListener liner, boolean initMessageLayout) {
        // make
        this.snackLiner = Liner.make(view, msgText, duration);
        // Each new snack replaces the stored listener, so an older snack's action reaches the
        // newer listener.
        this.snackListener = liner;
        // get view
        View liner_view = this.snackLiner.getView();
        // if init
        if (initMessageLayout) {
            // The liner view must carry FrameLayout.LayoutParams, or this cast throws.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) liner_view.getLayoutParams();
            params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            liner_view.setLayoutParams(params);
        }
        // set color
        this.setSnackColor(liner_view, textMessageId, msgText);
        // if callback is not null
        if (liner != null) {
            // ask to return action name or return disabled
            String actionName = this.snackListener.onLinerShow(this.snackLiner);
            // enable
            if (actionName != null) {
                // set action
                this.snackLiner.setAction(actionName, this.snackClickListener);
            } else {
                // remove block sync
                unblockNative();
            }
        }
        this.snackLiner.setActionTextColor(Color.BLACK).show();
    }

    /**
     * Sets snack color.
     *
     * @param linerView      the liner view
     * @param textMessageId the text message id
     * @param text           the text
     */
    private void setSnackColor(View linerView, int textMessageId, String text) {
        // set snack color
        int backgroundColorId = R.color.neutral;
        // Colors by type: MSG_UNKNOWN (-1) gives white text on red, 1 gives white text on green,
        // MSG_SYNC_START takes the user overrides, and everything else is black text on neutral.
        int textColor = Color.BLACK;
        // switch
        switch (textMessageId) {
            case MSG_UNKNOWN: {
                backgroundColorId = R.color.red_negative;
                textColor = Color.WHITE;
                break;
            }
            case 1: {
                backgroundColorId = R.color.green_positive;
                textColor = Color.WHITE;
                break;
            }
            case MSG_SYNC_START:{
                // if user defined
                if(userDefinedBgColor != NO_COLOR){
                    // userDefinedBgColor is a color resource id, resolved through
                    // ContextCompat.getColor below, while userDefinedTextColor is used as a raw
                    // color value.
                    backgroundColorId = userDefinedBgColor;
                }
                // if user defined
                if(userDefinedTextColor != NO_COLOR){
                    textColor = userDefinedTextColor;
                }
                break;
            }
            default: {
                break;
            }
        }
        // get text view
        TextView textView = (TextView) linerView.findViewById(R.id.liner_text);
        linerView.setBackgroundColor(ContextCompat.getColor(linerView.getContext(), backgroundColorId));
        // set color
        textView.setTextColor(textColor);
        // set max lines
        textView.setMaxLines(maxLines);
        // set text
        textView.setText(text);
    }

    /**
     * Dismiss snack.
     */
    private void dismissSnack() {
        // Does nothing when no snack was made or it is no longer shown.
        if (this.snackLiner != null) {
            if (this.snackLiner.isShown()) {
                // dismiss
                this.snackLiner.dismiss();
            }
        }
    }

    // <editor-fold defaultstate="collapsed" desc="Activity">
    /**
     * The Activity ref.
     */
    private WeakReference<Activity> activityRef;


    /**
     * Sets default activity.
     *
     * @param defaultActivity the default activity
     */
    public void setDefaultActivity(Activity defaultActivity) {
        this.activityRef = new WeakReference<>(defaultActivity);
    }

    /**
     * Try get activity activity.
     *
     * @return the activity
     */
    @Nullable
    public Activity getActivity() {
        return this.activityRef.get();
    }

    /**
     * Sets info visible.
     *
     * @param infoVisible the info visible
     */
    public void setInfoVisible(boolean infoVisible) {
        // infoVisible chooses snacks over the progress bar for sync messages and, while blocked,
        // lets ids below 4 be reposted.
        this.infoVisible = infoVisible;
    }

    // </editor-fold>

    /**
     * Set user defined message text color.
     *
     * @param userTextColor the user text color
     */
    public void setUserDefinedTextColor(int userTextColor) {
        // -10 (NO_COLOR) means unset, so the raw color 0xFFFFFFF6 cannot be chosen as a text
        // color.
        this.userDefinedTextColor = userTextColor;
    }

    /**
     * Sets user defined background color resource for notification snacks.
     *
     * @param resid int resource id
     */
    public void seUserDefinedBgColor(int resid) {
        this.userDefinedBgColor = resid;
    }
}
