/*
 * Manages a client's link to a MessengerService subclass: it starts, binds and unbinds the
 * service, registers the client handler with it, and relays messages both ways. When the binding
 * connects, onServiceConnected wraps the binder in a Messenger and sends a registration request.
 * Replies arrive on IncomingHandler, which passes the registration result (with statusHandler) or
 * any other message to the client handler. The client then posts to statusHandler: OutgoingHandler
 * forwards send requests through sendToService, and an UNREGISTER_CLIENT request unregisters. Both
 * handlers run on the main looper, so the flags and serviceMessenger are touched only from that
 * thread.
 */
package pl.torvavik.base.android.messaging.service;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.annotation.NonNull;

import ch.qos.logback.classic.Logger;

import java.util.List;

import pl.torvavik.base.android.messaging.exchange.ExchangeMessage;
import pl.torvavik.base.common.logging.core.RootLogger;
import pl.torvavik.projects.android.datezone.services.ExchangeService;

/**
 * Klasa zarządzająca połączeniem z usługą.
 */
@SuppressWarnings("unused")
public class ServiceManager {
    /**
     * Debug
     */
    private final String tag;
    /**
     * Kontekst
     */
    private final Context context;
    /**
     * Mesendżer Usługi
     */
    @Nullable
    private Messenger serviceMessenger=null;
    /**
     * Czy zbindowana usługa
     */
    private boolean bound;
    /**
     * Set from the service's reply to a register or unregister request, not from the request being
     * sent; read by isServiceManagerMessengerRegistered.
     */
    private boolean serviceRegistered;
    /**
     * True between onServiceConnected and onServiceDisconnected; together with a non-null
     * serviceMessenger it gates every send through canPost.
     */
    private boolean connected;
    /**
     * Połączenie z usługą
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Both callbacks are delivered by the platform on the main thread, the same thread the
            // two handlers use.
            getLogger().info(tag + ": Connected to service... binding...");
            // The messenger has to be set before registerClient runs, because registerClient sends
            // through it without a null check.
            serviceMessenger = new Messenger(service);
            setConnected(true);
            getLogger().info(tag + ": bound. Messenger from service binder created...");
            registerClient();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            getLogger().info(tag + ": Disconnected.");
            // The bound flag stays true here, so a later unbind still calls unbindService for the
            // connection that is still held.
            serviceMessenger = null;
            setConnected(false);
            getLogger().info(tag + ": unbinding...");
        }
    };
    /**
     * Typ serwisu.
     */
    private final Class<? extends MessengerService> serviceClass;

    /**
     * Handler wiadomości (obsługa wiadomości przychodzących).
     */
    private class IncomingHandler extends Handler {

        IncomingHandler(Looper mainLooper) {
            super(mainLooper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Reply codes from the service; any code other than the two registration statuses is
            // forwarded unchanged to the client handler.
            int what = msg.what;
            switch (what) {
                /**
                 *  Obsluga wiadomości - walidacja poprawności rejestracji.
                 */
                case MessengerService.MessageCodes.UNREGISTER_CLIENT_STATUS:{
                    // An accepted unregister means the client is no longer registered: for
                    // example, arg1 equal to STATUS_ACCEPTED gives false, and any other status
                    // leaves the flag true.
                    serviceRegistered = (msg.arg1 != MessengerService.STATUS_ACCEPTED);
                    trySendStatusToUOIDHandler();
                } break;
                /**
                 *  Obsluga wiadomości - walidacja poprawności rejestracji. Powodzenie.
                 */
                case MessengerService.MessageCodes.REGISTER_CLIENT_STATUS: {
                    serviceRegistered = (msg.arg1 == MessengerService.STATUS_ACCEPTED);
                    trySendStatusToUOIDHandler();
                }
                break;
                default: {trySendToUOIDHandler(msg);}break;
            }
        }
    }

    /**
     * Messages are dropped silently when no client handler was supplied.
     */
    private void trySendToUOIDHandler(Message msg) {
        if (clientHandler != null) {
            getLogger().trace(tag + ": Handler - Incoming message. Passing to client handler: {}",msg);
            clientHandler.handleMessage(msg);
        }
    }

    /**
     * The client handler gets statusHandler along with the result so it can post outgoing messages
     * back through this manager.
     */
    private void trySendStatusToUOIDHandler() {
        if (clientHandler!=null) {
            clientHandler.onRegistrationResult(serviceRegistered,statusHandler);
        }
    }

    private class OutgoingHandler extends Handler {
        OutgoingHandler(Looper mainLooper) {
            super(mainLooper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Requests posted by the client: UNREGISTER_CLIENT triggers unregistration, 9999 and
            // 8888 are sent on to the service, and other codes are ignored without logging.
            int what = msg.what;
            int arg1 = msg.arg1;
            String logString = null;
            boolean sent = false;
            switch(what){
                case MessengerService.MessageCodes.UNREGISTER_CLIENT: {
                    //wysyłka wyrejestrowania
                    unregisterClient();
                } break;
                /* rzeczywista wysyłka wiadomości */
                case 9999: // kod wysyłki do wszystkich
                // The message being handled is still owned by this Looper and is recycled after
                // handleMessage returns, so a copy is what gets sent to the service.
                case 8888: // kod wysylki do jednego
                {
                    // tw. kopia
                    Message copy= Message.obtain(msg);
                    //podmiana replyto żeby móc wysłuchac odpowiedzi
                    copy.replyTo = clientMessenger;
                    // sendToService returns false without throwing when there is no live
                    // connection; that case is logged as a warning.
                    try {
                        sent = sendToService(copy);
                        logString = tag
                                + ": Handler - Outgoing message: "
                                + msg.toString()
                                + " was "
                                + (sent ? " " : "not ")
                                + "sent.";
                    } catch (RemoteException e) {
                        sent = false;
                        logString = e.getMessage();
                    }
                } break;
            }
            // A successful send logs at debug level; a refused send or a RemoteException logs as a
            // warning.
            if (logString != null) {
                if (sent) {
                    getLogger().debug(logString);
                } else {
                    getLogger().warn(logString);
                }
            }
        }
    }
     /**
     * Messenger UOIDu tej klasy (wiadomości przychodzące).
     */
    private final Messenger clientMessenger;


    /**
     * Handler wiadomości wychodzących, przekazywany klientowi wraz z wynikiem rejestracji.
     */
    private final OutgoingHandler statusHandler;

    private static Logger getLogger() {
        return RootLogger.get().getRootLogger();
    }


    /**
     * Debug private constructor
     */
    private ServiceManager() {
        // Blocks construction without a context and service class.
        throw new RuntimeException("Unsupported Operation for this Class");
    }

    /**
     * Handler UOIDu z biblioteki komunikatów
     */
    @Nullable
    private final ExchangeHandler clientHandler;

    /**
     * Tworzy obiekt ServiceManager
     * @param context Kontekst
     * @param serviceClass Typ Usługi
     * @param autoBindOnCreate Czy od razu przy tworzeniu ma zbindować (jeśli usługa działa)
     * @param incomingHandler Handler UOIDu wiadomości wchodzacych
     */
    public ServiceManager(Context context,
                          Class<? extends MessengerService> serviceClass,
                          boolean autoBindOnCreate,
                          @Nullable ExchangeHandler incomingHandler) {
        // The tag prefixes log lines, for example "ExchangeServiceServiceManager" for a service
        // class named ExchangeService.
        this.tag = serviceClass.getSimpleName()+"ServiceManager";
        // Every message sent to the service carries this messenger as replyTo, so the service's
        // replies come back to IncomingHandler.
        this.clientMessenger = new Messenger(new IncomingHandler(Looper.getMainLooper()));
        this.statusHandler = new OutgoingHandler(Looper.getMainLooper());
        this.context = context;
        this.serviceClass = serviceClass;
        this.clientHandler = incomingHandler;
        // Binding happens only if the service is already running (see bind); otherwise start must
        // be called.
        if (autoBindOnCreate) {
            bind();
        }
    }

    /**
     * Tworzy obiekt ServiceManager
     * @param context Kontekst
     * @param serviceClass Typ Usługi
     * @param incomingHandler Handler UOIDu wiadomości wchodzacych
     */
    public ServiceManager(Context context,
                          Class<? extends MessengerService> serviceClass,
                          @Nullable ExchangeHandler incomingHandler) {
        this(context, serviceClass, true, incomingHandler);
    }

    /**
     * Unlike start, this never creates the service: it binds only when isRunning finds it among
     * the running services, and otherwise leaves bound unchanged.
     */
    public void bind() throws IllegalStateException {
        if (isRunning()){
            bound = doBindService();
        }
    }
    public void unbind() {
        doUnbindService();
    }

    @Nullable
    public ExchangeHandler getClientHandler() {
        return clientHandler;
    }
    @NonNull
    public int getHandlerId() {
        // Returns -1 when no client handler was given.
        return (clientHandler!=null?clientHandler.getHandlerId():-1);
    }

    public boolean isServiceManagerMessengerRegistered() {
        return serviceRegistered;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    /**
     * Rejestruje klienta jako 'biorącego udział w wymianie'
     */
    private void registerClient() {
        // Without a client handler there is no id or auth code to register with, since
        // getClientMessage reads both from it.
        if (clientHandler == null) {
            return;
        }
        try {
           getLogger().debug(tag+": sending registration request with client messenger to service (via service manager messenger from binder service)");
            serviceMessenger.send(getRegisterClientMessage());
        } catch (RemoteException e) {
            getLogger().error(tag+": sending registration request with client messenger to service failed!");
        }
    }

    /**
     * Wyrejestrowuje klienta jako 'biorący udział w wymianie'
     */
    private void unregisterClient() {
        // Unregistration needs both a live service messenger and the client handler that supplies
        // the id and auth code.
        if (serviceMessenger == null || clientHandler == null) {
            return;
        }
        try {
            getLogger().debug(": sending registration request with client messenger to service (via service manager messenger from binder service)");
            serviceMessenger.send(getUnRegisterClientMessage());
        } catch (RemoteException e) {
            getLogger().error(": sending un-register request with client messenger to service failed!");
        }
    }

    /**
     * The caller must ensure clientHandler is non-null, because arg1 and arg2 are read from it to
     * carry the handler id and auth code.
     */
    protected final Message getClientMessage(int what) {
        Message msg = Message.obtain(null, what);
        msg.replyTo = clientMessenger;
        // ID elementu oraz kod autoryzacji (AUTH CODE)
        msg.arg1=clientHandler.getHandlerId();
        msg.arg2=clientHandler.getHandlerAuthCode();
        return msg;
    }

    /**
     * Tworzy nowy Message będący zapytaniem o rejestrację w serwisie
     * @return Message
     */
    protected final Message getRegisterClientMessage() {
        return getClientMessage(MessengerService.MessageCodes.REGISTER_CLIENT);
    }

    /**
     * Tworzy nowy Message będący zapytaniem o wyrejestrowanie z serwisu
     * @return Message
     */
    protected final Message getUnRegisterClientMessage() {
        return getClientMessage(MessengerService.MessageCodes.UNREGISTER_CLIENT);
    }


    /**
     * Starts service.
     */
    public void start() {
        // Starting first keeps the service alive after unbinding; BIND_AUTO_CREATE in
        // doBindService would also create it.
        doStartService();
        bound = doBindService();
    }

    public void stop() {
        // Unbinding comes first so the unregister request is sent while the messenger is still
        // valid.
        doUnbindService();
        doStopService();
    }

    public boolean isBound() {
        return bound;
    }

    /**
     * Returns false when there is no context, no ActivityManager or no running service whose class
     * name matches serviceClass exactly.
     */
    public boolean isRunning() throws IllegalStateException {
        ActivityManager manager = null;
        List<ActivityManager.RunningServiceInfo> services = null;
        if (this.context!=null) {
            manager= (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        }
        if (manager!=null){
            // Integer.MAX_VALUE asks for the whole list, so a match is not missed because of a
            // limit on the result size.
            services = manager.getRunningServices(Integer.MAX_VALUE);
        }
        if (services !=null)
            for (ActivityManager.RunningServiceInfo service : services) {
                if (this.tag!=null) {
                    if (serviceClass.getName().equals(service.service.getClassName())) {
                        return true;
                    }
                }
            }
        return false;
    }

    private void doStartService() {
        context.startService(new Intent(context, serviceClass));
    }

    private void doStopService() {
        context.stopService(new Intent(context, serviceClass));
    }

    /**
     * Binds the service.
     */
    private boolean doBindService() {
        // The boolean only says whether the bind request was accepted; the connection itself
        // arrives later in onServiceConnected.
        return context.bindService(new Intent(context,serviceClass), serviceConnection,Context.BIND_AUTO_CREATE);
    }

    /**
     * Unbinds the service.
     */
    private void doUnbindService() {
        // Skipped when bindService was never accepted, so unbindService is not called for a
        // connection that was not registered.
        if (isBound()) {
            // If we have received the service, and hence registered with it, then now is the time to unregister.
            if (serviceMessenger != null) {
                    unregisterClient();
            }
            // Detach our existing connection.
            context.unbindService(serviceConnection);
            // Connected and serviceMessenger are not reset here; onServiceDisconnected is not
            // called for a deliberate unbind.
            bound = false;
            getLogger().info("ServiceHandler", "Unbinding.");
        }
    }

    /**
     * Sends the message as given, without setting replyTo; returns false rather than throwing when
     * canPost fails.
     */
    public boolean sendToService(Message msg) throws RemoteException {
        boolean result=false;
        if(canPost()){
            serviceMessenger.send(msg);
            result=true;
        }
        return result;
    }
    public boolean sendExchangeMessageToService(ExchangeMessage msg) throws RemoteException {
        // Shortcut for postTo with the fixed recipient code 99.
        return postTo(99,msg);
    }
    /**
     * Wysyła wiadomość do konkretnego UOIDu
     * @param clientId Identyfikator odbiorcy
     * @param msgObj Obiekt
     * @return Czy udało się wysłać
     */
    public boolean postTo(@ExchangeService.ExchangeCodes int clientId, Object msgObj) throws RemoteException {
        boolean result=false;
        if(canPost()){
            // Built directly, so no copy is needed; what 8888 is the same single-recipient code
            // that OutgoingHandler forwards.
            Message msg=new Message();
            msg.what= 8888;
            msg.arg1=clientId;
            msg.replyTo=clientMessenger;
            msg.obj=msgObj;
            serviceMessenger.send(msg);
            result=true;
        }
        return result;
    }
    /**
     * Wysyła wiadomość do wszystkich hanlderów
     * @param clientId Identyfikator odbiorcy
     * @param msgObj Obiekt
     * @return Czy udało się wysłać
     */
    public boolean postToAll(@ExchangeService.ExchangeCodes int clientId, Object msgObj) throws RemoteException {
        boolean result=false;
        if(canPost()){
            Message msg=new Message();
            // 9999 marks a broadcast to all handlers, with arg1 carrying the code passed as
            // clientId.
            msg.what= 9999;
            msg.arg1=clientId;
            msg.replyTo=clientMessenger;
            msg.obj=msgObj;
            serviceMessenger.send(msg);
            result=true;
        }
        return result;
    }

    private boolean canPost() {
        return (isConnected()&&serviceMessenger!=null);
    }

    public boolean isOuidRegistered() {
        // Asks the client handler for its own registered state, which may differ from
        // serviceRegistered kept here.
        return getClientHandler()!=null && getClientHandler().isRegistered();
    }

}
