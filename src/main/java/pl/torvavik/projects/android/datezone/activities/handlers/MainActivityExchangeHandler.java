/*
 * Bridges the boot screen activity and two peer handlers: peer 101 reports boot progress and
 * status, and peer 102 can send a kill signal. Once registered, it resets the screen texts and
 * asks 101 for the boot status. 101's replies drive the login check, progress updates, warning and
 * error dialogs, and delayed re-polling. Local Android messages track visibility and the onCreate
 * count, record dismissed warnings and errors, and start permission requests whose results go back
 * to 101. The shared state is _isVisible, _warningsList (dismissed slots are set to -1) and
 * _errorCode (0 and 99 mean no error). Dialogs appear only while the activity is visible, and
 * pending ones are shown again with force when it becomes visible.
 */
package pl.torvavik.projects.android.datezone.activities.handlers;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import ch.qos.logback.classic.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import pl.torvavik.base.android.activities.IOnRequestPermissions;
import pl.torvavik.base.android.activities.RegistrableActivity;
import pl.torvavik.base.android.messaging.exchange.ExchangeMessage;
import pl.torvavik.base.android.messaging.service.ExchangeHandler;
import pl.torvavik.base.android.utils.permissions.UtilsPermissions;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.logging.core.RootLogger;
import pl.torvavik.base.common.utils.arrays.ArraysManipulation;
import pl.torvavik.os.android.drawables.LogoDrawableList;
import pl.torvavik.os.android.threads.BootThread;
import pl.torvavik.os.settings.AppConfig;
import pl.torvavik.projects.android.common.activities.BootActivity;
import pl.torvavik.projects.android.datezone.uncleaned.listeners.DismissErrorListener;
import pl.torvavik.projects.android.datezone.uncleaned.listeners.WarningListener;
import pl.torvavik.projects.android.datezone.uncleaned.utils.VersionLogUtils;
import pl.torvavik.projects.android.datezone.uncleaned.utils.WindowType;

@SuppressWarnings({"TryWithIdenticalCatches", "Convert2Lambda"})
public class MainActivityExchangeHandler extends ExchangeHandler {

    ReentrantLock _rLock = new ReentrantLock();

    // Serves both as the "not found" index and as the marker for a cleared slot in _warningsList,
    // so a warning code of -1 is always treated as already dismissed.
    private static final int WRONG_WARNING_ID = -1;
    private static final String ARG = "arg";
    private static final String DIALOG_SAVED_STATE_ARG_KEY = "dialogSavedStateArgKey";
    private static final String DIALOG_SAVED_STATE_KEY = "dialogSavedStateKey";
    private static final String DIALOG_SAVED_STATE_PRESENT_KEY = "dialogSavedStateFlagKey";
    // Delays in milliseconds before asking 101 for the status again: 5000 after a non-idle report,
    // 2000 after an idle one or after action 17.
    private static final long NON_IDLE_ACK_STATUS_DELAY = 5000;
    private static final long DEF_ACK_STATUS_DELAY = 2000;
    // Static, so it outlives any single handler instance; each dismissed or failed error id is
    // appended here.
    private static List<Integer> _removedErrorsList = new ArrayList<>();
    private final int HANDLER_CODE = 1000;
    private final BootActivity _bootActivity;
    private boolean _isVisible;
    // Starts at 99, which hasError treats as "no error", as it does 0.
    private int _errorCode = 99;
    // Null until the first warnings arrive; it holds the same array passed to showWarnings, so
    // dismissals overwrite entries of that array with -1.
    private int[] _warningsList;
    final LogoDrawableList _drawables;

    private static Logger getLogger(){
        return RootLogger.get().getRootLogger();
    }

    // error codes 0 and 99 mean there is no error to show
    protected boolean hasError() {
        return !VersionLogUtils.exists(_errorCode, new Integer[]{0, 99});
    }

    // Factory messages have no target handler and must be sent through this handler; their what
    // codes match the cases in onMessageFrom.
    public static final Message getMsgVisible() {
        return Message.obtain(null, 5);
    }

    public static final Message getMsgInVisible() {
        return Message.obtain(null, 6);
    }

    public static final Message getMsgOnCreateCalled() {
        return Message.obtain(null, 10);
    }

    // The dismissed warning id travels in arg1, which onMessageFrom reads back.
    public static Message getMessageWarningDismissed(int id) {
        return Message.obtain(null,WarningListener.WARNING_DISMISSED,id,0);
    }

    public static Message getMessageErrorDismissed(int id) {
        return Message.obtain(null,DismissErrorListener.ERROR_DISMISSED,id,0);
    }

    public static Message getMsgAskPermissions() {
        return Message.obtain(null, 18);
    }


    public static Message getMsgAskDangerousPermissions() {
        return Message.obtain(null, 20);
    }
    // _onCreateCounter is incremented once per what-10 message and decides in onRegistered whether
    // the status request may trigger a boot.
    private int _onCreateCounter, _onResumeCounter, _onPauseCounter;

    public MainActivityExchangeHandler(BootActivity bootActivity) {
        _bootActivity = bootActivity;
        _drawables = new LogoDrawableList(_bootActivity);
    }

    @Override
    public void onRegistered(boolean registered, @Nullable Handler managerHandlerToRespond) {
        super.onRegistered(registered, managerHandlerToRespond);
        getLogger().debug("BOOT_ACTIVITY_HANDLER-ON_REGISTER-WITH_STATUS {} !!",registered);
        // Only a successful registration starts the status exchange; unregistering just logs.
        if (registered) {


            String action = "default";
            if (_bootActivity != null) {
                action = _bootActivity.getAction();
            }

            getLogger().debug("BOOT_ACTIVITY_HANDLER-ON_REGISTER-SWITCHING_ON_ACTION {} !!",action);
            switch (action) {
                case Intent.ACTION_MAIN:
                    break;
                default:
                    break;
            }
            getLogger().debug("BOOT_ACTIVITY_HANDLER-REQUESTING_BOOT_STATUS!!");
            // The status request triggers a boot only when exactly one onCreate was counted, e.g.
            // counter 1 gives true and counter 2 after a recreation gives false.
            setBaseScreen(_bootActivity);
            sendRequestForBootStatusNoDelay(_onCreateCounter == 1);

        }


    }



    // 100 identifies this handler; 101 and 102 are the peer ids used for sending and for
    // dispatching incoming messages.
    @Override
    public int getHandlerId() {
        return 100;
    }


    @Override
    public int getHandlerAuthCode() {
        return HANDLER_CODE;
    }


    private boolean sendRequestForBootStatusNoDelay(boolean triggerBoot) {
        return sendRequestForBootStatus(triggerBoot,0);
    }

    // Action 7 carries triggerBoot as its payload and is delivered to 101 after delay
    // milliseconds; the gateway's boolean result is returned.
    private boolean sendRequestForBootStatus(boolean triggerBoot, long delay) {
        ExchangeMessage requestBootStatusMsg = obtainExchangeNoStatusOneTryMessage(7,triggerBoot);
        return sendExchangeMessageViaGatewayToDelayed(101, requestBootStatusMsg, delay);
    }


    @Override
    public void onExchangeMessageFrom(@NonNull ExchangeMessage exchangeMessage) {
        int senderId = exchangeMessage.getSenderId();
        switch (senderId) {
            case 101: {
                handleMessagesFromBootThread(exchangeMessage);
            }
            break;
            case 102: {
                handleMessagesFromShutdownThread(exchangeMessage);
            }
            break;
            default:
                break;
        }
    }

    private void handleMessagesFromShutdownThread(ExchangeMessage exchangeMessage) {
        int action = exchangeMessage.getAction();
        switch (action) {
            // Action -1 is the kill signal: it schedules a kill only if the activity is a
            // RegistrableActivity that is not already closing, so repeated signals are ignored.
            case -1: {
                if (_bootActivity != null && RegistrableActivity.class.isAssignableFrom(_bootActivity.getClass())) {

                    RegistrableActivity _registrableActivity = ((RegistrableActivity)_bootActivity);
                    if (!_registrableActivity.isClosing()) {
                        _registrableActivity.setScheduleStatus(RegistrableActivity.SCHEDULE_STATUS_KILL);
                        getLogger().info("closing Main Activity on kill signal from ShutdownThread!");
                    }
                }
            }
            break;
            default:
                break;
        }
    }

    private void handleMessagesFromBootThread(ExchangeMessage exchangeMessage) {
        int action = exchangeMessage.getAction();
        switch (action) {
            // Action 2 starts the login check, but only while visible and while the activity is
            // neither closing nor eligible for close. An IllegalStateException from the session
            // manager forces an error recheck and a fresh status request, and break skips
            // setBaseScreen.
            case 2: {
                getLogger().info("BOOT_ACTIVITY_HANDLER-ALLOW_LOGIN_RECEIVED!!!");
                if (_isVisible) {
                    getLogger().debug("BOOT_ACTIVITY_HANDLER-ALLOW_LOGIN_RECEIVED->VISIBLE->ENTERING_LOGIN!!!");
                    try {
                        if (!_bootActivity.isClosing() && !_bootActivity.isEligibleForClose()) {
                            _bootActivity.getSessionManager().checkLogin(_bootActivity.requestToGetActivityRegisteredCode(this));
                        } else {
                            getLogger().warn("BOOT_ACTIVITY_HANDLER-ALLOW_LOGIN_RECEIVED->BUT_ACTIVITY_IN_CLOSING_STATE!!!");
                        }
                    } catch (IllegalStateException coex) {
                        getLogger().warn("BOOT_ACTIVITY_HANDLER-DETECTED SESSION MANAGER NOT INITIALIZED !!!");
                        sendOnRestart(true);
                        break;
                    }
                    setBaseScreen(_bootActivity);
                } else {
                    getLogger().warn("BOOT_ACTIVITY_HANDLER-ALLOW_LOGIN_RECEIVED->BUT_IS_INVISIBLE!!!");
                }
            }
            break;

            case 3: {
                showProgress(exchangeMessage.getMsgObject());
            }
            break;

            // Action 8 carries an int[]; without force it is ignored while earlier warnings are
            // still pending.
            case 8: {
                int[] warningsList = (int[]) exchangeMessage.getMsgObject();
                showWarnings(warningsList, false);
            }
            break;

            // Action 9 carries a boxed int error code, unboxed by the cast.
            case 9: {
                int error = (int) exchangeMessage.getMsgObject();
                showError(error, false);
            }
            break;

            // Action 16 keeps polling only while nothing is pending; a payload of true gives a
            // 2000 ms delay, false gives 5000 ms.
            case 16: {
                if (!hasWarnings() && !hasError()) {
                    boolean idle = (boolean) exchangeMessage.getMsgObject();
                    sendRequestForBootStatus(true, idle ? DEF_ACK_STATUS_DELAY : NON_IDLE_ACK_STATUS_DELAY);
                }
            }
            break;

            // Action 17 always re-polls after 2000 ms; its boolean payload is cast but not
            // otherwise used.
            case 17: {
                if (!hasWarnings() && !hasError()) {
                    boolean idleStatusSent = (boolean) exchangeMessage.getMsgObject();
                    sendRequestForBootStatus(true, DEF_ACK_STATUS_DELAY);
                }
            }
            break;
            default:
                break;
        }
    }

    // Filters BootThread.listOfPermission down to the non-dangerous entries and requests those
    // that are missing; the results go to the callback.
    private void askMissingNonDangerousPermissions(Activity bootActivity, IOnRequestPermissions.PermissionResultCallback callback) {
        String[] onlyNonDangerous = UtilsPermissions.getOnlyNonDangerous(bootActivity,BootThread.listOfPermission);
        UtilsPermissions.askMissingPermissions(bootActivity, onlyNonDangerous,callback);
    }

    private void askMissingDangerousPermissions(Activity bootActivity, IOnRequestPermissions.PermissionResultCallback callback) {
        String[] onlyDangerous = UtilsPermissions.getOnlyDangerous(bootActivity, BootThread.listOfPermission);
        UtilsPermissions.askMissingPermissions(bootActivity, onlyDangerous, callback);
    }

    // When enforce is true, the error-recheck request (action 12) is sent to 101 before the status
    // request, which always triggers a boot and has no delay.
    private void sendOnRestart(boolean enforce) {
        if (enforce) {
            sendEnforceCheckErrors();
        }
        sendRequestForBootStatusNoDelay(true);
    }

    private void sendMessageDelayedInternal(Message message) {
        sendMessageDelayed(message, NON_IDLE_ACK_STATUS_DELAY);
    }

    // Only BootThread.ProgressMessage payloads are used, and null or other types are dropped; the
    // view update is posted so it runs on this handler's thread.
    private void showProgress(Object msgObject) {
        if (msgObject != null) {
            if (BootThread.ProgressMessage.class.isAssignableFrom(msgObject.getClass())) {
                BootThread.ProgressMessage newProgress = (BootThread.ProgressMessage) msgObject;
                post(new StatusUpdate(_bootActivity, _drawables, newProgress.resId, newProgress.type));
            }
        }
    }


    private boolean readEnforceFromIntent() {
        // Uses the boolean extra "enforce_key" from the launching intent, with false as the
        // default; it is also false when there is no activity.
        return _bootActivity != null && _bootActivity.getIntent().getBooleanExtra("enforce_key", false);
    }

    @Override
    public void onMessageFrom(@NonNull Message msg) {
        switch (msg.what) {
            // Becoming visible re-shows pending state with force, checking warnings first, then
            // the error. Only when neither is pending does it restart the boot exchange, and then
            // only if canSendRestart allows it.
            case 5: {
                _isVisible = true;
                if (hasWarnings()) {
                    showWarnings(_warningsList, true);
                } else if (hasError()) {
                    showError(_errorCode, true);
                } else {
                    if (canSendRestart()) {
                        boolean enforce = readEnforceFromIntent();
                        sendOnRestart(enforce);
                    } else {
                        getLogger().warn("Dropping visible message in boot activity  exchange handler !!!!");
                    }
                }
            }
            break;
            case 6: {
                _isVisible = false;
            }
            break;
            case 10: {
                _onCreateCounter++;
            }
            break;

            // Each dismissal clears one slot; once no slot is left, action 13 tells 101 to reset
            // its warnings.
            case WarningListener.WARNING_DISMISSED:{
                int warningId = msg.arg1;
                removeWarningId(warningId);
                if (!hasWarnings()){
                    sendResetWarnings();
                }
            }
            break;
            // removeErrorId always resets _errorCode to 99, so hasError is false here and every
            // dismissal requests an error recheck and finishes the activity.
            case DismissErrorListener.ERROR_DISMISSED:{
                getLogger().error("Dismissing error!");
                int errorId = msg.arg1;
                removeErrorId(errorId);
                if (!hasError()){
                    sendEnforceCheckErrors();
                    finishActivity();
                }
            }
            break;

            // Codes 18 and 20 ask for the missing non-dangerous and dangerous permissions
            // respectively, and both report through permissionCallback.
            case 18: {
                askMissingNonDangerousPermissions(_bootActivity,permissionCallback);
            }
            break;
            case 20: {
                askMissingDangerousPermissions(_bootActivity,permissionCallback);
            }
            break;

        }
    }

    boolean canSendRestart() {
        if (_bootActivity != null) {
            // True if any one of three holds: the activity is not finishing and this handler is
            // registered; it is a RegistrableActivity that is not closing; or it is not eligible
            // for close. False without an activity.
            return (!_bootActivity.isFinishing() && isRegistered()) || (RegistrableActivity.class.isAssignableFrom(_bootActivity.getClass()) && !_bootActivity.isClosing()) || !_bootActivity.isEligibleForClose();
        }
        return false;
    }

    // Forwards the requested and denied permission arrays to 101 through
    // sendInfoOnPermissionStatus.
    private IOnRequestPermissions.PermissionResultCallback permissionCallback = new IOnRequestPermissions.PermissionResultCallback() {
        @Override
        public void onRequestPermissionsResult(@NonNull String[] permissions, @NonNull String[] deniedPermissions) {
         sendInfoOnPermissionStatus(permissions,deniedPermissions);
        }
    };

    private boolean sendInfoOnPermissionStatus(@NonNull String[] askedPermissions, @NonNull String[] deniedPermissions){
        // Payload for action 22: index 0 holds the requested permissions and index 1 the denied
        // ones.
        String[][] permissionList = new String[][] {askedPermissions,deniedPermissions};
        ExchangeMessage requestBootStatusMsg = obtainExchangeNoStatusOneTryMessage(22, permissionList);
        return sendExchangeMessageViaGatewayTo(101, requestBootStatusMsg);
    }




    private void finishActivity() {
       // Skips finish when the activity is already finishing, so repeated dismissals do not call
       // it twice.
       if (_bootActivity != null && !_bootActivity.isFinishing()){
           _bootActivity.finish();
       }
    }

    // Resets _errorCode to 99 whatever id is passed, so only one error is tracked at a time.
    private void removeErrorId(int id) {
        if (_removedErrorsList!=null) {
           _removedErrorsList.add(id);
        }
        _errorCode = 99;
    }

    // Clears only the first matching slot. For example, with [4, 7, 4], dismissing 4 gives [-1, 7,
    // 4], so hasWarnings stays true until every copy is dismissed.
    private boolean removeWarningId(int id) {
        boolean removed = false;
        int warningPosById = getWarningPosById(id);
        if (warningPosById!= WRONG_WARNING_ID && _warningsList != null && _warningsList.length > warningPosById &&_warningsList[warningPosById] == id){
            _warningsList[warningPosById] = WRONG_WARNING_ID;
            removed = true;
        }
        return removed;
    }

    // Linear search that returns the index of the first match, or -1 when the list is null or
    // holds no match.
    private int getWarningPosById(int id) {
        int index = WRONG_WARNING_ID;
        if (_warningsList!=null) {
            int i = 0;
            for (int warn: _warningsList) {
                if (warn == id){
                    index = i;
                    break;
                }
                i++;
            }
        }
        return index;
    }

    // A null or empty list, or one holding only -1 entries, counts as no warnings.
    private boolean hasWarnings() {
        boolean has = false;
        if (_warningsList != null) {
            for (int wId : _warningsList) {
                if (wId != WRONG_WARNING_ID) {
                    has = true;
                    break;
                }
            }
        }
        return has;
    }

    @Override
    public void onExchangeMessageInternal(@NonNull ExchangeMessage exchangeMessageInternal) {

    }


    // Internal messages take the same path as external ones.
    @Override
    public void onMessageInternal(@NonNull Message msgInternal) {
        onMessageFrom(msgInternal);
    }

    @Override
    protected boolean handleRest(Message msg) {
        onMessageFrom(msg);
        return true;
    }

    // Stores the list before posting, so hasWarnings already sees it when the next message
    // arrives. The posted task builds one dialog per non-cleared code, in reverse array order.
    private void showWarnings(final int[] warningList, final boolean force) {
        if (_isVisible) {
            if (!hasWarnings() || force) {
                _warningsList = warningList;
                post(new Runnable() {
                    @Override
                    public void run() {
                        stopAnimation(_bootActivity);

                        for (int warningCode : ArraysManipulation.reverse(warningList)) {
                            if (warningCode != WRONG_WARNING_ID) {
                                WindowType.getById(warningCode).createDialog(_bootActivity, _bootActivity.peekSettings(), MainActivityExchangeHandler.this).show();
                            }
                        }
                    }
                });
            }
        }
    }

    // Removes the blinking animation that StatusUpdate.setCheck attaches to tvWarning, so it stops
    // before a dialog appears.
    private void stopAnimation(Activity a) {
        TextView et = ((TextView) a.findViewById(R.id.tvWarning));
        if (et != null) {
            et.setAnimation(null);
        }
    }

    // Same gating as showWarnings: shows only while visible, and without force it does not replace
    // an error that is already pending.
    private void showError(final int errorCode, boolean force) {
        if (_isVisible) {
            if (!hasError() || force) {
                _errorCode = errorCode;
                post(new Runnable() {
                    @Override
                    public void run() {
                        final boolean requiresSettings;
                        try {
                            stopAnimation(_bootActivity);
                            final WindowType windowType = WindowType.getById(errorCode);
                            requiresSettings = windowType.requiresSettings();
                            // peekSettings is the fallback. If getSettings throws, the dialog
                            // still opens with the peeked settings, unless the window type
                            // requires settings, in which case the boot restarts.
                            AppConfig settings = _bootActivity.peekSettings();
                            try {
                                settings = _bootActivity.getSettings();
                            } catch (Exception cl) {
                                if (requiresSettings) {
                                    restartOnException(cl);
                                    return;
                                }
                            }
                            windowType.createDialog(_bootActivity, settings, MainActivityExchangeHandler.this).show();
                        } catch (Exception ex) {
                            restartOnException(ex);
                        }

                    }

                    // Clears the current error first, so hasError is false and the restarted
                    // status polling is not suppressed.
                    private void restartOnException(Exception ex) {
                        getLogger().error(ex.getMessage());
                        removeErrorId(_errorCode);
                        sendOnRestart(true);
                    }
                });
            }
        }
    }

    private void setBaseScreen(Activity a) {
        TextView tError = (TextView) a.findViewById(R.id.tvError);
        if (tError != null)
            tError.setText(a.getResources().getString(R.string.app_name));
        TextView tWarning = (TextView) a.findViewById(R.id.tvWarning);
        if (tWarning != null)
            tWarning.setText(R.string.copyright);
    }


    private boolean sendEnforceCheckErrors() {
        getLogger().info("ACTIVITY_HANDLER-REQUESTING2ENFORCE_ERRORS!!!");
        // Action 12 asks 101 to check errors again and has no payload.
        ExchangeMessage enforceCheckErrors = obtainExchangeNoStatusOneTryMessage(12,null);
        return sendExchangeMessageViaGatewayTo(101, enforceCheckErrors);
    }

    private boolean sendResetWarnings() {
        // Action 13 carries no payload.
        ExchangeMessage resetWarningsMsg = obtainExchangeNoStatusOneTryMessage(13, null);
        return sendExchangeMessageViaGatewayTo(101, resetWarningsMsg);
    }


    // A progress update built on the receiving thread and run later on the handler's thread. The
    // text is resolved once, in the constructor. The animation fades from 0 to 1 over 500 ms after
    // a 20 ms offset, then reverses without end, so the text blinks.
    private class StatusUpdate implements Runnable {
        private final Activity activity;
        private final int messageId;
        private final List<Drawable> drawables;
        private final int msgType;
        String message;
        Animation animation = new AlphaAnimation(0.0F, 1.0F);

        public StatusUpdate(Activity activity, List<Drawable> drawables, int messageId, int type) {
            this.activity = activity;
            this.messageId = messageId;
            this.msgType = type;
            this.message = this.activity.getString(messageId);
            this.drawables = drawables;
            animation.setDuration(500);
            animation.setStartOffset(20);
            animation.setRepeatMode(Animation.REVERSE);
            animation.setRepeatCount(Animation.INFINITE);
        }

        @Override
        public void run() {
            // Type 0 writes the text into tvError; type 1 advances the logo and writes blinking
            // text into tvWarning; any other type does nothing.
            switch (msgType) {
                case 0:
                    setTask(activity, message);
                    break;
                case 1:
                    setCheck(activity, message, drawables);
                    break;
                default:
                    break;
            }
        }

        private void setCheck(Activity a, String message, List<Drawable> drawables) {
            // The view's tag stores the index of the current drawable. It starts at 0 and then
            // cycles, for example 0, 1, 2, 0 for three drawables. The list must be non-empty,
            // because index 0 is always read.
            ImageView iv = ((ImageView) a.findViewById(R.id.ivCircle));
            if (iv != null) {
                Integer tag = 0;
                Object tagObj = iv.getTag();
                if (tagObj != null) {
                    tag = (int) tagObj;
                    if (tag < drawables.size() - 1)
                        tag++;
                    else
                        tag = 0;
                }
                iv.setTag(tag);
                Drawable drawable = drawables.get(tag);
                iv.setBackgroundDrawable(drawable);
            }
            TextView et = ((TextView) a.findViewById(R.id.tvWarning));
            if (et != null) {
                et.setAnimation(animation);
                et.setText(message);
            }
        }

        private void setTask(Activity a, String message) {
            // The task text goes into tvError, the same view that setBaseScreen resets to the app
            // name.
            TextView tView = (TextView) a.findViewById(R.id.tvError);
            if (tView != null) {
                tView.setText(message);
            }
        }

    }

}
