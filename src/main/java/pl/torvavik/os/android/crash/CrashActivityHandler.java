/*
 * Routes the crash-handling steps between a shutdown thread and a crash screen over a shared
 * message gateway. Internal messages, told apart by arg1, start the crash screen (retrying while
 * the handler is not yet registered), ping it, report log status and send exit signals to other
 * handler ids. Exchange messages from handler 103 drive the dialog: readiness, the user's choice,
 * logs acknowledgement and ping replies, each passed on to the shutdown thread. setShutDownThread
 * must be called before any message arrives, because every branch logs through that thread's
 * logger. The ouid saved by SHOW_CRASH is later sent with the inform-user request.
 */
package pl.torvavik.os.android.crash;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ch.qos.logback.classic.Logger;

import pl.torvavik.base.android.activities.crash.CrashActivity;
import pl.torvavik.base.android.listener.EmptyComponentListener;
import pl.torvavik.base.android.messaging.exchange.ExchangeMessage;
import pl.torvavik.base.android.messaging.service.ExchangeHandler;
import pl.torvavik.os.android.threads.ShutdownThread;
import pl.torvavik.os.client.SessionManager2;

/**
 * Handler Akcji Aktywności Obsługującej Crash Aplikacji
 */

@SuppressWarnings({"WeakerAccess", "unused", "ConstantConditions"})
public class CrashActivityHandler extends ExchangeHandler {

    /**
     * Kody Odpowiedzi
     */
    public @interface ReplyStatus {
        int OK = 0;
        int PENDING = 1;
        int FAILED = -1;
    }

    /**
     * Kody Akcji Wewnętrznych
     */
    public @interface InternalMessageCode {
        /**
         * Values read from arg1 of internal messages in onMessageInternal; UNUSED_ONE has no case
         * there, and arg1 values 8, 9, 10 and 11 are matched there too.
         */
        int SHOW_CRASH = 0;
        int UNUSED_ONE = 1;
        int PING = 2;
        int LOG_STATUS = 3;
        int UNREGISTER = 4;
    }

    /**
     * Kody Akcji Zewnętrznych
     */
    public @interface ExchangeMessageCode {
        /**
         * Action codes in exchange messages; the switch in onExchangeMessageFrom matches some of
         * them by literal number instead of by these names.
         */
        int ACTIVITY_READY = 0;
        int SHUTDOWN_BOOT = 1;
        int PING_ACK = 2;
        int CLOSE_ACTIVITIES = 3;
        int INFORM_USER = 4;
        int USER_CHOICE = 5;
        int CRASH_DIALOG = 6;
        int LOGS_INFORMED = 7;
        int BOOT_SHUTDOWN = 8;
        int MAIN_CLOSE = 9;
        int BOOT_EXIT = 10;
        int MAIN_EXIT = 11;
    }

    /**
     * Klucz Akcji - ShowCrash
     */
    static public final String ACTION_KEY = "handlerActionKey";

    /**
     * Klucz Akcji Dialogu - ShowCrash
     */
    static public final String ACTION_DIALOG_KEY = "handlerActionDialogKey";

    /**
     * Klucz Argumentu Akcji
     */
    static public final String ACTION_ARG_KEY = "handlerActionArgKey";

    /**
     * Kod Bez Objektów Akcji
     */
    private static final int NONE = 0;

    /**
     * Stały Kod Autoryzacji Handlera
     */
    private static final int AUTH_CODE = 1002;

    /**
     * Instancja Wątku Shutdown Hooka
     */
    private ShutdownThread shutDownThread = null;

    /**
     * Zapamiętane OUID
     */
    private int ouid;

    /**
     * Listener Inicjalizacji Komponentu
     */
    private EmptyComponentListener componentInitListener;

    /**
     * Ilość Przesuniętych Akcji
     */
    private int postponeCount;

    /**
     * Zwróć Instancję Loggera
     *
     * @return - zwróc instancję loggera
     */
    public Logger getLogger() {
        // Throws NullPointerException until setShutDownThread has been given a non-null thread, so
        // every logging branch below depends on that call.
        return shutDownThread.getLogger();
    }

    /**
     * Kontekst
     */
    private final Context context;

    /**
     * Konstruktor
     */
    public CrashActivityHandler(Context context) {
        // Kept for starting the crash screen in the SHOW_CRASH case.
        this.context = context;
    }

    /**
     * Ustaw Instancję Shutdown Hooka na Podstawie Aktualnej Instancji Shutdown Hooka
     *
     * @param shutDownThread - instancja shutdown hooka
     */
    public void setShutDownThread(ShutdownThread shutDownThread) {
        this.shutDownThread = shutDownThread;
    }

    /**
     * Rejestruj listener oczekiwania na inicjalizację menażera sesji
     *
     * @param bootThreadHandler - obsługa wątku startowego
     */
    public void registerOnSessionManagerInitializedComponentListener(final BootExchangeHandler bootThreadHandler) {
        // One listener instance is stored in componentInitListener so that the same object can be
        // added again after it is invalidated.
        componentInitListener = new EmptyComponentListener() {
            @Override
            public void sessionManagerInitialized(SessionManager2 smx) {
                // Passes the new session manager on to the shutdown thread, which must already be
                // set when this callback runs.
                super.sessionManagerInitialized(smx);
                /*
                przypisz instancję menażera sesji do instancji shutdown hooka
                 */
                shutDownThread.setSessionManager(smx);
            }

            @Override
            public void onInvalidated(Integer[] invalidated, int state) {
                super.onInvalidated(invalidated, state);
                // po unieważnieniu zarejestruj listener ponownie
                if (state == -1) {
                    // Only state -1 adds the listener back to the boot handler; any other state
                    // leaves it unregistered.
                    bootThreadHandler.addOnBootComponentInitializedListener(componentInitListener);
                }
            }

        };
        // Registers the listener the first time; later registrations come only from onInvalidated.
        bootThreadHandler.addOnBootComponentInitializedListener(componentInitListener);
    }

    @Override
    public int getHandlerId() {
        // Fixed id of this handler; other handlers address it by this number, just as it addresses
        // 100, 101 and 103 below.
        return 102;
    }

    @Override
    public int getHandlerAuthCode() {
        return AUTH_CODE;
    }

    @Override
    public void onRegistered(boolean registered, @Nullable Handler managerHandlerToRespond) {
        // Nothing is added to the base registration handling; isRegistered() in the SHOW_CRASH
        // case reflects its outcome.
        super.onRegistered(registered, managerHandlerToRespond);
    }

    @Override
    public void onExchangeMessageFrom(@NonNull final ExchangeMessage exchangeMessage) {
        // Only messages from sender id 103 are acted on; those from any other sender are dropped
        // silently.
        switch (exchangeMessage.getSenderId()) {
            // handler CrashActivity
            case 103:
                switch (exchangeMessage.getAction()) {
                    // Action 6 means the screen is ready, so two messages are sent in order:
                    // action 7 first, then INFORM_USER with the stored ouid.
                    case 6:
                        /*
                        aktywność wystartowała i jest gotowa do obsługi crasha
                         */
                        getLogger().info("..received from CrashActivity Service Handler that ACTIVITY IS READY to handle crash...");
                        getLogger().info(".. posting to CrashActivity Service Handler to CLOSE all activities on crash...");
                        sendExchangeMessageViaGatewayTo(103,
                                obtainExchangeNoStatusOneTryMessage(7, null));
                        getLogger().info(".. posting to CrashActivity Service Handler to INFORM USER about crash...");
                        // The ouid here is whatever the last SHOW_CRASH stored; if none has
                        // arrived yet it is still 0.
                        boolean posted = sendExchangeMessageViaGatewayTo(103,
                                obtainExchangeNoStatusOneTryMessage(ExchangeMessageCode.INFORM_USER,
                                        ouid));
                        // Only the result of the second send is checked; a failed action 7 send is
                        // not detected.
                        if (posted) {
                            getLogger().info("... setting status - shutdown hook awaiting user response...");
                            // Status 3 is set only after the inform request was accepted, so the
                            // shutdown thread waits for the user only when a request is actually
                            // pending.
                            shutDownThread.setShutDownStatus(3);
                        } else {
                            getLogger().error("FAILED: TO ADD TO QUE SHOW CRASH DIALOG MESSAGE!");
                        }
                        break;
                    case 4:
                        /*
                        użytkownik dokonał wyboru
                         */

                        final int userChoice = (int) exchangeMessage.getMsgObject();
                        // The payload is unboxed to int, so a null or non-Integer object throws
                        // here instead of reaching the shutdown thread.
                        getLogger().info(".. received USER CHOICE: {} from CrashActivity Service Handler...", userChoice);
                        shutDownThread.setUserChoice(userChoice);

                        break;
                    case 5:
                        /*
                        odpowieź ze crash keeper z info o poslaniu logów
                         */
                        getLogger().info(".. received USER INFORMED ON LOGS STATUS from CrashActivity Service Handler...");
                        // Action 5 carries no payload; it only marks the logs status as shown to
                        // the user.
                        shutDownThread.setUserInformedOnLogsSendingStatus();
                        break;
                    // Ping replies from the crash screen go straight to the shutdown thread, which
                    // pairs them with the PING requests sent below.
                    case ExchangeMessageCode.PING_ACK:
                        /*
                        pingi między obsluga a crash dialog Activity
                         */
                        shutDownThread.onPingFromCrashActivity();
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onExchangeMessageInternal(@NonNull ExchangeMessage exchangeMessageInternal) {
        //nic
    }

    @Override
    public void onMessageFrom(@NonNull Message msg) {
        //nic
    }

    @Override
    public void onMessageInternal(@NonNull Message msgInternal) {
        // arg1 selects the step and arg2 carries its number argument (ouid or log status); unknown
        // codes fall through and are ignored.
        switch (msgInternal.arg1) {
            case InternalMessageCode.SHOW_CRASH: {
                getLogger().info(".. received to SHOW Crash Activity by SHUTDOWN HOOK HANDLER OUID ...");
                // ouid is saved before the registration check, so a postponed retry overwrites it
                // with the same arg2 when it comes back.
                ouid = msgInternal.arg2;
                getLogger().info(".. checking if OUID is registered to WOKE UP CrashActivity...");
                if (isRegistered()) {
                    getLogger().info(".. OUID is registered so WAKING UP CrashActivity with arg: {} ...", ouid);
                    // The crash screen is started with a fixed number rather than the stored ouid,
                    // which is sent later with INFORM_USER.
                    CrashActivity.showCrashActivity(context, 1112223333);
                } else {
                    // The count is logged before it is incremented: the first postponement logs 0,
                    // the second logs 1, and it is never reset.
                    getLogger().info(".. OUID is not registered to WOKE UP CrashActivity so POSTPONE with current count: {} ...", postponeCount++);
                    // ponów po 5 sekundach
                    reSendDelayedInternalToOUIDAsMsg(msgInternal, 5000L);
                }
                break;
            }
            case InternalMessageCode.PING: {
                getLogger().info(".. posting ping signal to Crash Activity Service Handler to Check is alive...");
                // Sends PING_ACK to handler 103; its reply with action PING_ACK comes back through
                // onExchangeMessageFrom.
                sendExchangeMessageViaGatewayTo(103,
                        obtainExchangeNoStatusOneTryMessage(ExchangeMessageCode.PING_ACK, null));


            }
            break;
            // wyrejestruj handler
            case 9:
                // arg1 value 9 removes this handler from the gateway; messages sent to it
                // afterwards are not handled here.
                unregisterSelf();
                break;
            case InternalMessageCode.LOG_STATUS: {

                int status = msgInternal.arg2;
                getLogger().info(".. posting to CrashActivity Service Handler to INFORM USER about LOG STATUS: {} ...", status);
                // The status from arg2 is sent as the payload of action SHUTDOWN_BOOT (value 1) to
                // handler 103.
                sendExchangeMessageViaGatewayTo(103,
                        obtainExchangeNoStatusOneTryMessage(ExchangeMessageCode.SHUTDOWN_BOOT,
                                status));
            }
            break;
            // arg1 values 8, 11 and 10 send action -1 to handlers 101, 100 and 103 in turn, one
            // target per case.
            case ExchangeMessageCode.BOOT_SHUTDOWN: {
                getLogger().info(".. posting signal to BootThread Service Handler to ShutDown Boot Thread...");
                // handler wątku startowego
                sendExchangeMessageViaGatewayTo(101,
                        obtainExchangeNoStatusOneTryMessage(-1, null));
            }
            break;
            case ExchangeMessageCode.MAIN_EXIT: {
                getLogger().info(".. posting signal to Main Activity Handler to Close Activity & that BootThread Exiting ...");
                // handler aktywności głównej
                sendExchangeMessageViaGatewayTo(100,
                        obtainExchangeNoStatusOneTryMessage(-1, null));
            }
            break;
            case ExchangeMessageCode.BOOT_EXIT: {
                getLogger().info(".. posting signal to Crash Activity Handler to Close Activity & that BootThread Exiting ...");
                sendExchangeMessageViaGatewayTo(103,
                        obtainExchangeNoStatusOneTryMessage(-1, null));
            }
            break;
        }

    }

    @Override
    protected boolean handleRest(Message msg) {

        // Returning false reports every message not taken by the base routing as unhandled.
        return false;
    }


}
