/*
 * A crash screen driven by exchange messages. onCreate wires the buttons and binds a
 * ServiceManager to the exchange service with a CrashExchangeHandler, and a successful
 * registration of that handler sends ACTIVITY_READY to handler 102. Messages from 102 then move
 * the screen through its states: INFORM_USER shows the choice buttons or a sending message,
 * LOGS_STATUS shows the result with the OK button, and EXIT finishes the screen. Each answer from
 * the user goes back through send(). The handler holds the screen only weakly, so messages that
 * arrive after it is gone are dropped.
 */
package pl.torvavik.base.android.activities.crash;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import pl.torvavik.base.android.activities.RegistrableActivity;
import pl.torvavik.base.android.messaging.exchange.ExchangeMessage;
import pl.torvavik.base.android.messaging.service.ExchangeHandler;
import pl.torvavik.base.android.messaging.service.ServiceManager;
import pl.torvavik.base.android.utils.intents.UtilsIntent;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.log.LogSender;
import pl.torvavik.os.android.threads.ShutdownThread;
import pl.torvavik.projects.android.datezone.services.ExchangeService;

/**
 * Crash screen shown while the shutdown thread handles an uncaught exception. It talks to the
 * shutdown thread's handler (id 102) through the exchange service as handler 103: reports that it
 * is ready, closes the app's other screens, asks the user whether to send the logs, shows how the
 * sending went, answers pings and closes itself when the shutdown is over (the app then
 * restarts).
 */
public class CrashActivity extends RegistrableActivity {

    /**
     * The id and auth code identify this handler to the exchange; handler 102 is the only sender
     * whose messages are acted on and the target of every message sent.
     */
    private static final int HANDLER_ID = 103;
    private static final int HANDLER_AUTH_CODE = 1003;
    private static final int SHUTDOWN_HANDLER_ID = 102;

    /**
     * Actions from the shutdown thread's handler.
     */
    private static final int ACTION_EXIT = -1;
    private static final int ACTION_LOGS_STATUS = 1;
    /**
     * A PING is answered with the same action value, sent back to handler 102.
     */
    private static final int ACTION_PING = 2;
    private static final int ACTION_INFORM_USER = 4;
    private static final int ACTION_CLOSE_ACTIVITIES = 7;

    /**
     * Actions sent to the shutdown thread's handler.
     */
    private static final int ACTION_USER_CHOICE = 4;
    /**
     * USER_CHOICE shares the value 4 with INFORM_USER; they don't clash because one is only sent
     * and the other only received.
     */
    private static final int ACTION_LOGS_INFORMED = 5;
    private static final int ACTION_ACTIVITY_READY = 6;

    /**
     * INFORM_USER argument asking to let the user choose whether to send the logs.
     */
    private static final int ASK_FOR_LOGS = 1;

    /**
     * Created once in onCreate and unbound in onDestroy.
     */
    private ServiceManager _exchangeClient;

    /**
     * Null until onCreate creates it; send() returns false while it is null.
     */
    private CrashExchangeHandler _crashExchangeHandler;

    /**
     * Which of the progress, the choice buttons and the OK button is visible marks the step of the
     * exchange the screen is at.
     */
    private TextView _tvMessage;
    private View _progress;
    private View _choiceButtons;
    private View _okButton;

    /**
     * Starts the crash screen in a new task; it registers its finish receiver with the app code.
     */
    public static void showCrashActivity(Context context, int appCode) {
        Intent intent = new Intent(context, CrashActivity.class);
        UtilsIntent.addFinishableActivityRegisterReceiverCode(intent, appCode);
        // NEW_TASK is needed when the context is not an activity; CLEAR_TOP brings back a crash
        // screen already in the task instead of stacking another one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crash_activity_layout);
        _tvMessage = (TextView) findViewById(R.id.tvCrashMessage);
        _progress = findViewById(R.id.pbCrash);
        _choiceButtons = findViewById(R.id.llCrashButtons);
        _okButton = findViewById(R.id.btnCrashOk);
        findViewById(R.id.btnCrashSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLogsChoice(ShutdownThread.UserChoice.SEND_LOGS);
            }
        });
        findViewById(R.id.btnCrashSendAlways).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLogsChoice(ShutdownThread.UserChoice.SEND_ALWAYS);
            }
        });
        findViewById(R.id.btnCrashDontSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLogsChoice(ShutdownThread.UserChoice.DENY);
            }
        });
        // OK is only shown after a sending status, so pressing it confirms that the user saw the
        // status; the screen then shows that it is closing.
        _okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _okButton.setVisibility(View.GONE);
                _tvMessage.setText(R.string.crash_closing);
                _progress.setVisibility(View.VISIBLE);
                send(ACTION_LOGS_INFORMED, null);
            }
        });
        // A new instance always has a null client here, so each created screen binds once; the
        // handler is made first because the manager is given it.
        if (_exchangeClient == null) {
            _crashExchangeHandler = new CrashExchangeHandler(this);
            _exchangeClient = new ServiceManager(this, ExchangeService.class, _crashExchangeHandler);
        }
    }

    @Override
    protected void onDestroy() {
        // Only unbinds when onCreate got as far as binding.
        if (_exchangeClient != null) {
            _exchangeClient.unbind();
        }
        super.onDestroy();
    }

    /**
     * Back does not leave the crash screen while the crash is handled.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Returns whether the handler passed the message on, false when there is no handler yet.
     */
    private boolean send(int action, Object obj) {
        return _crashExchangeHandler != null && _crashExchangeHandler.sendToShutdown(action, obj);
    }

    /**
     * The user decided about the logs: the choice goes to the shutdown thread, which may then end.
     */
    private void onLogsChoice(@ShutdownThread.UserChoice int choice) {
        // Hiding the buttons leaves the choice impossible to repeat while the progress shows.
        _choiceButtons.setVisibility(View.GONE);
        _progress.setVisibility(View.VISIBLE);
        send(ACTION_USER_CHOICE, choice);
        send(ACTION_USER_CHOICE, ShutdownThread.UserChoice.SEND_ONCE);
        // A denial goes straight to the closing state, so no LOGS_STATUS is waited for.
        if (choice == ShutdownThread.UserChoice.DENY) {
            _tvMessage.setText(R.string.crash_closing);
            // nothing is sent, so there is no sending status to tell about
            send(ACTION_LOGS_INFORMED, null);
        } else {
            _tvMessage.setText(R.string.crash_logs_sending);
        }
    }

    private void onInformUser(int request) {
        _progress.setVisibility(View.GONE);
        // Any other request, including the 0 used when the message carried no Integer, means the
        // user is not asked, and the screen answers with ACCEPT_TIMEOUT.
        if (request == ASK_FOR_LOGS) {
            _tvMessage.setText(getString(R.string.crash_message) + "\n\n" + getString(R.string.crash_ask_send_logs));
            _choiceButtons.setVisibility(View.VISIBLE);
        } else {
            // sending was allowed before, nothing to ask
            _tvMessage.setText(getString(R.string.crash_message) + "\n\n" + getString(R.string.crash_logs_sending));
            _progress.setVisibility(View.VISIBLE);
            send(ACTION_USER_CHOICE, ShutdownThread.UserChoice.ACCEPT_TIMEOUT);
        }
    }

    private void onLogsStatus(int status) {
        int textRes;
        // For example, SENT shows the sent text and TOO_LARGE the too-large text; FAILED and any
        // unknown value show the not-sent text.
        switch (status) {
            case LogSender.LogSendStatus.SENT:
                textRes = R.string.crash_logs_sent;
                break;
            case LogSender.LogSendStatus.TOO_LARGE:
                textRes = R.string.crash_logs_too_large;
                break;
            default:
                textRes = R.string.crash_logs_not_sent;
                break;
        }
        _progress.setVisibility(View.GONE);
        _tvMessage.setText(textRes);
        // The OK button is what later sends LOGS_INFORMED.
        _okButton.setVisibility(View.VISIBLE);
    }

    private void onCloseActivities() {
        // every other screen of the app goes, this one stays
        closeAllSublimeActivities(false, getActivityRegisteredCode());
    }

    /**
     * Handler 103 of the crash screen in the exchange between the app's parts.
     */
    private static class CrashExchangeHandler extends ExchangeHandler {

        /**
         * A weak reference, so a pending message does not keep a finished screen in memory.
         */
        private final WeakReference<CrashActivity> _activityRef;

        CrashExchangeHandler(CrashActivity activity) {
            _activityRef = new WeakReference<>(activity);
        }

        boolean sendToShutdown(int action, Object obj) {
            // Every outgoing message goes to handler 102; the returned flag is what send()
            // reports.
            return sendExchangeMessageViaGatewayTo(SHUTDOWN_HANDLER_ID, obtainExchangeNoStatusOneTryMessage(action, obj));
        }

        @Override
        public int getHandlerId() {
            return HANDLER_ID;
        }

        @Override
        public int getHandlerAuthCode() {
            return HANDLER_AUTH_CODE;
        }

        @Override
        public void onRegistered(boolean result, @Nullable Handler managerHandlerToRespond) {
            super.onRegistered(result, managerHandlerToRespond);
            // Only a successful registration announces the screen; if registration fails, nothing
            // is sent and the screen waits.
            if (result) {
                sendToShutdown(ACTION_ACTIVITY_READY, null);
            }
        }

        @Override
        public void onExchangeMessageFrom(@NonNull ExchangeMessage exchangeMessage) {
            CrashActivity activity = _activityRef.get();
            // Messages are dropped once the screen is collected or when they come from any handler
            // other than 102, so even pings go unanswered then.
            if (activity == null || exchangeMessage.getSenderId() != SHUTDOWN_HANDLER_ID) {
                return;
            }
            switch (exchangeMessage.getAction()) {
                case ACTION_CLOSE_ACTIVITIES:
                    activity.onCloseActivities();
                    break;
                case ACTION_INFORM_USER:
                    Object ouid = exchangeMessage.getMsgObject();
                    // A missing or non-Integer object becomes 0, which onInformUser treats as
                    // sending already allowed.
                    activity.onInformUser(ouid instanceof Integer ? (Integer) ouid : 0);
                    break;
                case ACTION_LOGS_STATUS:
                    Object status = exchangeMessage.getMsgObject();
                    // A missing or non-Integer status is shown as a failed sending.
                    activity.onLogsStatus(status instanceof Integer ? (Integer) status : LogSender.LogSendStatus.FAILED);
                    break;
                case ACTION_PING:
                    sendToShutdown(ACTION_PING, null);
                    break;
                case ACTION_EXIT:
                    // Finishing leads to onDestroy, which unbinds the exchange client.
                    activity.finish();
                    break;
                default:
                    break;
            }
        }

        /**
         * Only exchange messages from handler 102 matter to this screen, so the other message
         * kinds are ignored.
         */
        @Override
        public void onExchangeMessageInternal(@NonNull ExchangeMessage exchangeMessageInternal) {
        }

        @Override
        public void onMessageFrom(@NonNull Message msg) {
        }

        @Override
        public void onMessageInternal(@NonNull Message msgInternal) {
        }

        @Override
        protected boolean handleRest(Message msg) {
            // Returning false leaves every other message unhandled here.
            return false;
        }
    }
}
