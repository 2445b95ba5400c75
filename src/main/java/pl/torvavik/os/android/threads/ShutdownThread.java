package pl.torvavik.os.android.threads;

import android.content.Context;
import android.os.Message;
import android.support.annotation.NonNull;

import ch.qos.logback.classic.Logger;

import pl.torvavik.base.android.activities.ActivityManagerDefault;
import pl.torvavik.base.android.applications.CatcherApp;
import pl.torvavik.base.android.applications.specialized.BaseInstrumentedApp;
import pl.torvavik.base.android.messaging.service.ExchangeHandler;
import pl.torvavik.base.android.messaging.service.ServiceManager;
import android.support.annotation.Nullable;
import pl.torvavik.base.common.annotations.threads.CallerThread;
import pl.torvavik.base.common.log.LogSender;
import pl.torvavik.base.common.logging.core.RootLogger;
import pl.torvavik.base.common.threads.WorkerHandlerThread;
import pl.torvavik.base.common.utils.UtilsBoolean;
import pl.torvavik.os.android.crash.CrashActivityHandler;
import pl.torvavik.os.client.SessionManager2;
import pl.torvavik.projects.android.datezone.services.ExchangeService;
import pl.torvavik.projects.android.datezone.uncleaned.utils.ComponentManager;
import pl.torvavik.projects.android.datezone.uncleaned.utils.StreamTimer;
import pl.torvavik.projects.android.datezone.usermgm.SessionManager;

/**
 * Class rerpesents worker thread for crash handler. Handles progress on
 * logging reports to remote repository. When crash occurr
 * and handler catch this exception dialog may be presented
 * for user to ask if reports may be send to remortes
 * repository. Any other actions will be processed here also like sending
 * kill signal to main activity.
 */
public class ShutdownThread extends WorkerHandlerThread{
    /**
     * name for thread
     */
    private static final String THREAD_NAME = "ShutDownThread";
    /**
     * reference to session manager used by hander
     *
     */
    @Nullable
    private SessionManager2 sessionManager;

    /**
     * flag set to tru if thread was run to handle uncaught exception
     */
    private boolean uncaught;
    /**
     * holder for parent context
     */
    @NonNull
    private final Context context;
    /**
     * stacktrace of occurred exception
     */
    @Nullable
    private String stackTrace;

    /**
     * application version and user name for reporting
     */
    @Nullable
    private String userName, appVersion;

    /**
     * ints holders for current state of hendler shut down task
     */
    private int shutDownStatus,logsStatus;
    /**
     * holder for registering for  ouid handling main activity ui object on shutdown
     * so main activity may take action like finish it own or kill self after flag set
     */
    private ServiceManager ouidRegistrar;

    /**
     * holds reference for implementation for sending log service
     */
    private LogSender logsSendTask;

    /**
     * flag set to true if kill signal was send
     */
    private boolean killSignalSent;

    /**
     * holder for timeout to ping back crash activity (in ms)
     */
    private long pingTimeout = 30000;

    public Logger getLogger() {
        return RootLogger.get().getRootLogger();
    }

    /**
     * stream timer for gereping delta from last ping time with
     */
    private StreamTimer pingTimer = new StreamTimer();

    /**
     *
     * @annotation
     *
     *      int  0    idle,
     *      int  1    ready,
     *      int  2    processing shutdown - start section
     *      int  3    sending ...
     *      int  4    pending ...
     *      int  5    allow finish from handler
     *      int -1    finished shutdown - end section
     *
     */
    public @interface ShutdownStatus {
        /**
         * An int field starts at 0, so shutDownStatus begins as IDLE and isStarted() is false
         * until fireHook sets PROCESSING.
         */
        int FINISHED = -1;
        int IDLE = 0;
        int READY = 1;
        int PROCESSING = 2;
        int SENDING = 3;
        int PENDING = 4;
        int ALLOW_FINISH = 5;
    }

    /**
     *  user choice types sent by UI action
     */
    public @interface UserChoice {
        /**
         * CANCEL and NONE have no case in setUserChoice, so passing them changes no status.
         */
        int CANCEL = -1;
        int NONE = 0;
        int SEND_ONCE = 1;
        int SEND_LOGS = 2;
        int SEND_ALWAYS = 3;
        int DENY = 4;
        int ACCEPT_TIMEOUT = 5;
    }

    /**
     * constructs worker thread for crash handler
     * @param context   -> application context
     * @param handler   -> worker thread handler for constructed thread
     */
    public ShutdownThread(Context context, CrashActivityHandler handler){
        // The handler gets this instance before resumeAction() runs, so it already refers back to
        // this thread during that call.
        super(THREAD_NAME, handler);
        handler.setShutDownThread(this);
        this.context = context;
        resumeAction();
    }

    /**
     *
     * set session manager used by crash handler and passed to current instance
     * @param sessionManager session manager to be used
     */
    public void setSessionManager(SessionManager2 sessionManager) {
        this.sessionManager = sessionManager;
    }

    /**
     * get session manager passed by setter
     * @return session manager if was set
     */
    @Nullable
    public SessionManager2 getSessionManager(){
        return sessionManager;
    }

    /**
     * sets user name for reporting & sending logs to remote repository
     * @param userName  user name for reporting
     */
    public void setUserNameForReporting(String userName){
        this.userName = userName;
    }

    /**
     * sets application version for reporting & sending logs to remote repository
     * @param appVersion    application version for reporting
     */
    public void setAppVersionForReporting(String appVersion){
        this.appVersion = appVersion;
    }
    /**
     * set shutdown status for current thread instance
     * @param shutDownStatus status to be set
     */
    public void setShutDownStatus(@ShutdownStatus int shutDownStatus){
        this.shutDownStatus = shutDownStatus;
    }
    /**
     * get logs status for current thread instance
     * @return current logs status
     */
    public int getLogsStatus(){
        return logsStatus;
    }

    /**
     * sets shutdown status so main activity may take action like finishing UI
     */
    public void setAllowFinishFromHandler() {
        shutDownStatus = ShutdownStatus.ALLOW_FINISH;
    }

    /**
     * indicates that child exception occurred and wee should if possible do something with it
     * @param th THrowable thrown major child
     */
    public void informChildOccurred(Throwable th) {
        // th must be non-null, since its message is read before any check.
        getLogger().error("ShutdownThread:informChildOccurred(Throwable) checking self state on exception {} ...",
                th.getMessage());
        if(isDone()){
            getLogger().error("ShutdownThread:informChildOccurred(Throwable) can't proces further child exception occurred! as we finished!!! will try restart app!!!");
            restartApp(getContext());
        }else{
            getLogger().error("ShutdownThread:informChildOccurred(Throwable) processing child exception not implemented yet :) ...");
            // With the flag cleared, the next fireHook call sends the kill signal again if the
            // OUID is still registered.
            killSignalSent = false;
            // TODO: process error here :) not implemented
        }
    }

    /**
     * Method used for restarting catcher app after unrecovable exception handling finished.
     * Used on fatal error occurred where we need to restart entire app to recover.
     *
     * @param ctx   context used by shotdown thread
     */
    private void restartApp(Context ctx) {
        boolean restarted;
        // A null context stays null. The application context is used so the CatcherApp check works
        // whatever Context was passed.
        Context _ctx = ctx != null ? ctx.getApplicationContext() : ctx;
        // The restart is only attempted when the application context is a CatcherApp; otherwise
        // restarted is false.
        restarted = _ctx != null && CatcherApp.class.isAssignableFrom(_ctx.getClass()) &&
                ActivityManagerDefault
                        .restartAppViaUInstrumentationAdLaunch((CatcherApp) _ctx);
        if(restarted){
            getLogger().info("Restart was proper called in CatcherApp!");
            getLogger().info("Restart was proper called in CatcherApp!");
            getLogger().info("Restart was proper called in CatcherApp!");
            getLogger().info("Restart was proper called in CatcherApp!");
            getLogger().info("Restart was proper called in CatcherApp!");
        }else{
            getLogger().error("Restart was not called in CatcherApp!");
        }

    }

    /**
     * sets user response on dialog shown from crash activity. Used to control if and what uncaught
     * exception should do.
     *
     * @param _chosenStatus  choosed by user dialog
     */
    public void setUserChoice(@UserChoice int _chosenStatus) {
        synchronized (this) {
            // ACCEPT_TIMEOUT and SEND_ONCE only move shutdown to READY and leave logsStatus alone.
            // SEND_LOGS and SEND_ALWAYS set logs to 1 (send), and DENY sets -3. Other values leave
            // both statuses unchanged.
            switch (_chosenStatus) {
                case UserChoice.ACCEPT_TIMEOUT:
                case UserChoice.SEND_ONCE:
                    shutDownStatus = ShutdownStatus.READY;
                    break;
                case UserChoice.SEND_LOGS:
                    // logs sending allowed
                    logsStatus = 1;
                    break;
                case UserChoice.SEND_ALWAYS:
                    logsStatus = 1;
                    break;
                case UserChoice.DENY:
                    // logs sending denied
                    logsStatus = -3;
                    break;
            }
        }
    }

    /**
     * sets if sending crash logs are allowed. If allowed the logs status is set so that
     * sending may be done.
     *
     * @param allowSendingLogs  if sending logs should be allowed
     */
    public void setSendingCrashLogsAllowed(boolean allowSendingLogs) {
        // Passing false does not deny sending; the current logs status is kept.
        if(allowSendingLogs)
            setUserChoice(UserChoice.SEND_ALWAYS);
    }
    /**
     * get status for dialog creation (second parameter in obtained message
     * @return 1 if dialog with user choice should be created
     */
    private int getStatusForDialogCreation() {
        // The dialog is asked for only while logsStatus is still 0, meaning no choice has been
        // recorded yet.
        return shouldAskToSendLogs() ?
                1 /* dialog should be created */ : 0/*dialog should not be created */;
    }
    @Override
    protected void doWork() throws InterruptedException {
        // On the uncaught path, initialize runs first so the registrar exists before fireHook
        // checks it for the kill signal. The thread finishes only when shutdown is READY and logs
        // are at 7; otherwise this pass returns without finishing.
        if(isUncaught()) {
            initialize();
            fireHook(getContext());
            trySendLogs(getLogsStatus(),stackTrace,userName,appVersion);
            // if is ready no any dialog or task
            if (isReady(true)) {
                // post message to handler to kill ui object process and do finish on UI & this thread
                sendSignals();
                finish();
            }
        }else{
            // just close without attemping to handle logs
            fireHook(getContext());
            // Without an uncaught exception, the dialog, registrar and log sending are all
            // skipped.
            finish();
        }

    }

    /**
     * sends signals for main app activity to do stuf on shutdown
     */
    private void sendSignals() {
        // The codes go out in the order 11, 10, 8; 11 is the same code
        // sendKillSignalToMainActivity sends. The send results are not checked.
        getWorkerTreadHandlerAs(ExchangeHandler.class)
                .sendInternalToOUID(11,
                        null);
        getWorkerTreadHandlerAs(ExchangeHandler.class)
                .sendInternalToOUID(10,
                        null);
        getWorkerTreadHandlerAs(ExchangeHandler.class)
                .sendInternalToOUID(8,
                        null);
    }

    /**
     * sends kill signal to main activity registered in ouid registrar.
     *
     * @return  true if message was sent, false on errors.
     */
    private boolean sendKillSignalToMainActivity(){
        return getWorkerTreadHandlerAs(ExchangeHandler.class)
                .sendInternalToOUID(11,
                        null);
    }

    /**
     * initialize elements after starts
     */
    private void initialize() {
        // A null registrar marks the first pass, so the dialog message and registrar creation
        // happen once. The message has arg1 0 and arg2 1 when a dialog is wanted.
        if(ouidRegistrar == null ) {
            getWorkerThreadHandler()
                    .sendMessage(
                            Message.obtain(
                                    null,
                                    1111,
                                    0,
                                    getStatusForDialogCreation(),
                                    ExchangeHandler.CONTAIN_NO_OBJ));
            ouidRegistrar =  new ServiceManager(getContext(),ExchangeService.class,getWorkerTreadHandlerAs(ExchangeHandler.class));
        }
    }

    /**
     * called after crash activity and this thread were started. Set proper status, cleans up
     * session manager and stops components. Sends kill signal to main activity if registered.
     *
     * @param ctx   used to disabling components like activities and services & receivers
     */
    private void fireHook(Context ctx) {
        // can run only once
        if(!isStarted()) {
            // Setting PROCESSING makes isStarted() true, which keeps this block to a single run.
            getLogger().info("... setting status - shutdown hook in progress...");
            shutDownStatus = ShutdownStatus.PROCESSING;
            // set flag in app to indicate that exception in progress
            setProcessing(ctx);
            // set allow restart to false
            SessionManager.SessionGuard.setAllowRestart(false);
            getLogger().info("... will try to clean up in Session Manager...");
            SessionManager2 sm = getSessionManager();
            // Without a session manager, only the static de-initialized flag is requested, with
            // debug mode taken from the application context.
            if (sm != null) {
                // on this thread
                sm.cleanup(false);
            } else {
                getLogger().warn("... session manager instance could be retrieved so giving upon clean and will set only de-initialized flag ...");
                // related to static flag set - for next init
                SessionManager
                        .requestDeInitializedState(BaseInstrumentedApp.isInDebugMode(ctx != null ? ctx.getApplicationContext() : null));
            }
            getLogger().info("... disabling and stopping all components...");
            ComponentManager.stop(ctx);
        }
        // This check sits outside the once-only block, so a registrar registered later still gets
        // the signal. A failed send leaves the flag false, so the send is retried on the next
        // call.
        if(!killSignalSent && ouidRegistrar != null &&  ouidRegistrar.isOuidRegistered())
            killSignalSent = sendKillSignalToMainActivity();
    }

    /**
     * Set flag processing exception ending and request restart of app for recovering state.
     * @param ctx                   application context
     *
     */
    private void setEndProcessingAndRequestRestart(Context ctx) {
        boolean setFlag = false;
        Context _ctx = ctx != null ? ctx.getApplicationContext() : ctx;
        // The restart flag is only set when the application context is a CatcherApp.
        if(_ctx != null && CatcherApp.class.isAssignableFrom(_ctx.getClass())){
            setFlag = ((CatcherApp)_ctx).setRestartOnHandledException(this);
        }
        if(setFlag){
            getLogger().info("Restart flag was proper set in CatcherApp!");
        }else{
            getLogger().error("Restart flag was not set in CatcherApp!");
        }
    }

    /**
     * Set flag that we are processing exception and finishing app
     * @param ctx   application context
     */
    private void setProcessing(Context ctx) {
        boolean setFlag = false;
        Context _ctx = ctx != null ? ctx.getApplicationContext() : ctx;
        setFlag = _ctx != null && CatcherApp.class.isAssignableFrom(_ctx.getClass()) &&
                ((CatcherApp)_ctx).setAppIsHandlingException(this);
        if(setFlag){
            getLogger().info("Processing exception flag was proper set in CatcherApp!");
        }else{
            getLogger().error("Processing exception flag  was not set in CatcherApp!");
        }
    }

    /**
     * returns if logs status is none
     * @return  true if logs status is none
     */

    private boolean shouldAskToSendLogs() {
        // 0 is the initial logsStatus, before any user choice or send result.
        return logsStatus == 0;
    }

    /**
     * returns context
     *
     * @return context passed in constructor
     */
    @NonNull
    public Context getContext() {
        return context;
    }

    @Override
    public void finish() {
        // The status becomes FINISHED only after super.finish() returns. The crash activity
        // message (arg1 10, BOOT_EXIT: close the crash activity) is posted only for uncaught runs,
        // but the restart request is made on both paths.
        super.finish();
        getLogger().info("... setting status - shutdown hook finished...");
        shutDownStatus = ShutdownStatus.FINISHED;
        // remove ui for handled  uncaught only exceptions
        if(isUncaught()) {
            getLogger().info("... ShutdownThread posting to finishing crash activity...");
            getWorkerThreadHandler()
                    .sendMessage(
                            Message.obtain(
                                    null,
                                    1111,
                                    10,
                                    0));
        }
        // set flag - either we are done and can restart or not processing
        setEndProcessingAndRequestRestart(getContext());
        getLogger().error("... finishing shutdown thread hook! Bye Bye!");
    }

    /**
     * sends logs from crash report files.
     *
     * @param lastStatus status at the time of call this method send
     * @param stackTrace stack trace string
     * @param userName   user name for reports
     * @param appVersion application version
     */
    public void trySendLogs(int lastStatus, String stackTrace, String userName, String appVersion) {
        getLogger().trace("...going to send logs. Checking for permission...");
        // 1 and 2 send the logs. -4, -2, -1 and 4 inform the user and move logs to 7. -3, 0, 3, 5
        // and 7 do nothing, and any other value is only logged.
        switch (lastStatus){
            case 1:
            case 2:
                // send logs to remote repository and proceed
                getLogger().info("... crash logs sending is allowed. Trying to send logs...");
                // Transport type 2 is used whether the status was 1 or 2.
                trySendLogsInternal(2, stackTrace,
                        userName, appVersion);
                break;
            case -4:
            case -2:
            case -1:
            case 4:
                // does not finish internally after sending here so only proper send inform
                tryInformUserOnLogsState(lastStatus);
                break;
            case -3:
            case 0:
            case 3:
            case 5:
            case 7:
                // nothing to do
                break;

            default:
                // unknown or unhandled
                getLogger().warn("Unhandled status {} called by {} ", lastStatus, getName());
                break;
        }
    }
    /**
     * internal method send logs on this shut down hook thread.
     *
     * @param logsType_ transport type for logs
     * @param stackTrace stack trace string
     * @param userName   user name for reports
     * @param appVersion application version
     */
    @CallerThread
    private void trySendLogsInternal(int logsType_, String stackTrace, String userName, String appVersion) {
        getLogger().info("... setting logs status to sending logs...");
        // Status 3 is set before sending, so a repeated trySendLogs with this status does nothing.
        logsStatus = 3;
        logsSendTask = new LogSender(this,
                stackTrace, userName, appVersion,
                logsType_);
        getLogger().info(" ... execute SYNCHRONOUSLY - ON SHUTDOWN THREAD send logs task....");
        // run() is called directly, so this thread blocks until the send returns.
        logsSendTask.run();
    }
    /**
     * Method send message to crash activity to ping back.
     * <p>
     *     At first we need to check timer from pingTimer and if unstarted we start it and send message.
     *     Otherwise if delta from timer is greater than ping timeout we have detected that
     * crash activity may be not alive and try to woke it up.
     * </p>
     */
    private void requestPingCrashActivity() {
        // The first call posts a ping (arg1 2) and starts the timer only if the post succeeded, so
        // a failed post is retried on the next call. Later calls compare the elapsed time with
        // pingTimeout. For example, started at 0 and checked at 31000 ms, 31000 > 30000 triggers a
        // wake-up.
        synchronized (pingTimer) {
            if (pingTimer.isEmpty()) {
                getLogger().warn("Detected a need to ping back crash activity to check if it' still alive!");
                boolean sentOk = getWorkerThreadHandler().sendMessage(
                        Message.obtain(null,
                                1111,
                                2,
                                0));
                if(sentOk)
                    pingTimer.start();
            } else {
                long delta = pingTimer.getDurationNoThrow();
                if (delta > pingTimeout) {
                    tryWokeUpCrashActivity();
                }
            }
        }
    }


    /**
     * Called on the end of waiting timer and possibility that crash activity is a zombie.
     */
    private void tryWokeUpCrashActivity() {
        getLogger().warn("Detected possibly a  crash activity not alive! need to woke up and inform user...");
        // The wake-up only resets the timer to now, so the next timeout is counted from this
        // point.
        onPingFromCrashActivity();
    }

    /**
     * Zerowing time delta count from pingTimer to check later on tryWokeUpCrashActivity if time out.
     * Used as answer for ping from crash activity made with method requestPingCrashActivity()
     */
    public void onPingFromCrashActivity(){
        synchronized (pingTimer) {
            pingTimer.resetToNow();
        }
    }

    /**
     * Used for checking  readiness for shutdown and possibility to finish whole action
     *
     * @param checkLogsStatus    if is true logs status checking also is done and not ignored during calculation.
     * @return true if uncaught shutdown action may be finished false otherwise
     */
    private boolean isReady(boolean checkLogsStatus) {
        getLogger().trace("... checking status ready...");
        boolean isReady;

        // With checkLogsStatus, both READY and logs at 7 are required. Without it, exactly one
        // must hold: READY with logs at 7 gives true when checked and false when not.
        isReady = shutDownStatus==ShutdownStatus.READY;

        if(checkLogsStatus){
            isReady = isReady && logsProceed();
        }else{
            isReady = UtilsBoolean.exactlyOneOf(isReady ,logsProceed());
        }
        return isReady;
    }

    /**
     * Used for checking  if logs status is proceed
     *
     * @return true if logs send status is proceed
     */
    private boolean logsProceed() {
        getLogger().trace("... checking status logs proceed...");
        // 7 is set once the user has been informed about the logs status.
        return logsStatus == 7;
    }

    /**
     * Checks if shutdown status is finished.
     *
     * @return yes if status is finished
     */
    private boolean isFinished() {
        getLogger().trace("... checking status finished...");
        return shutDownStatus == ShutdownStatus.FINISHED;
    }
    /**
     * Checks if shutdown action was started.
     *
     * @return true if shutdown status is other than idle
     */
    public boolean isStarted() {
        getLogger().trace("... checking status started...");
        // Every status other than IDLE counts as started, including FINISHED.
        return shutDownStatus != ShutdownStatus.IDLE;
    }
    /**
     * sets uncaught flag to true instance was created and started for handling uncaught  exception
     */
    public void setUncaught() {
        getLogger().trace("... setting uncaught flag...");
        uncaught=true;
    }
    /**
     * sets string for stack trace representation of top level exception.
     * @param value string representation of stack trace
     */
    public void setStackTrace(String value){
        getLogger().trace("... setting top level stack trace string...");
        this.stackTrace = value;
    }

    /**
     * sets holder for last logs send status
     * @param value value for logs send status
     */
    public void setLogsStatus(@LogSender.LogSendStatus int value) {
        getLogger().debug("... setting logs status after try send to: {} ...", value);
        this.logsStatus = value;
    }

    /**
     * trys inform user by messaging to handler to push message about logs send
     * action.
     * @param status    logs status to be informed
     */
    @CallerThread
    private void tryInformUserOnLogsState(@LogSender.LogSendStatus int status) {
        getLogger().debug("... sending to hook handler info on user logs status...");
        // arg1 3 marks a logs-status message, and arg2 carries the status itself.
        getWorkerThreadHandler()
                .sendMessage(
                        Message.obtain(null,
                                1111,
                                3,
                                status));
        getLogger().info("... setting getRootLogger status - pending to inform user about logs status...");
        // 7 is set right after posting, whether or not the message was accepted.
        this.logsStatus = 7;
    }

    /**
     * set status to finish and get ready after user was informed on logs sending status
     */
    public void setUserInformedOnLogsSendingStatus(){
        getLogger().debug("... setting getRootLogger status - user informed about logs status...");
        this.logsStatus = 7;
    }

    /**
     * Checks if can inform user.
     * @return  always true
     */
    private boolean canInformUser() {
        return true;
    }
    public boolean isUncaught() {
        return uncaught;
    }
}
