/*
 * A messenger service that relays messages between registered clients. On creation it fills the
 * auth map from the base class with four client-code to auth-id pairs and unblocks dispatch. On
 * stop it blocks dispatch again. Each incoming message with the dispatch-authenticated code is
 * checked against the client registry, copied, retagged as dispatched with the sender's client ID,
 * and sent to the client named in the original arg1. The dispatchBlocked flag is the only state
 * this class owns, and onReceiveMessage reads it before doing any work.
 */
package pl.torvavik.projects.android.datezone.services;

import android.content.Intent;
import android.os.Message;
import android.os.Messenger;
import android.support.annotation.NonNull;

import ch.qos.logback.classic.Logger;
import pl.torvavik.base.android.messaging.service.MessengerService;
import pl.torvavik.base.common.logging.core.RootLogger;

import java.util.Map;

public class ExchangeService extends MessengerService {


    private static final String SERVICE_NAME = "ExchangeHandler";
    public static final int UNDEFINED_ID = -2222;
    /**
     * Set to false by onCreateService and to true by onStopService, so messages are processed only
     * between those two calls. Before creation it holds the Java default of false.
     */
    private boolean dispatchBlocked;

    private static Logger getLogger() {
        return RootLogger.get().getRootLogger();
    }

    @Override
    protected int getStartMode(Intent intent) {
        getLogger().debug("... getStartMode in {}", getServiceName());
        // A null intent means the system restarted the process. The service stops itself here but
        // still returns START_NOT_STICKY, so the system will not restart it again after a kill.
        if (intent == null) {
            getLogger().error(" {} was stopped and automatically restarted with null intent by the system. Stopping now.",
                    getServiceName());
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onCreateService() {
        initService();
    }

    private void initService() {
        getLogger().info("Exchange service initializing...");
        // The null check means a missing map only skips the pairing step; dispatch is still
        // unblocked below.
        Map<Integer, Integer> authMap = getAuthMap();
        if (authMap != null) {
            getLogger().info("exchange service init - creating auth client map...");
            // Codes 100 to 103 map to auth ids 1000 to 1003 in order. CLIENT_CODE_99 gets no
            // entry.
            authMap.put(ExchangeCodes.CLIENT_CODE_100, AuthClientIds.AUTH_ID_1000);
            authMap.put(ExchangeCodes.CLIENT_CODE_101, AuthClientIds.AUTH_ID_1001);
            authMap.put(ExchangeCodes.CLIENT_CODE_102, AuthClientIds.AUTH_ID_1002);
            authMap.put(ExchangeCodes.CLIENT_CODE_103, AuthClientIds.AUTH_ID_1003);
        }
        // Unblocking is the last step of init, so dispatch opens only after the map has been
        // filled.
        setBlockFurtherDispatch(false);
    }

    @Override
    public void onStopService() {
        deInitService();
    }

    private void deInitService() {
        getLogger().info("Exchange service deInitializing...");
        setBlockFurtherDispatch(true);
    }

    public boolean isDispatchBlocked() {
        return dispatchBlocked;
    }

    private void setBlockFurtherDispatch(boolean blockFurtherDispatch) {
        getLogger().debug("exchange service config - setting block dispatch to {} ...", blockFurtherDispatch);
        dispatchBlocked = blockFurtherDispatch;
    }

    /**
     * Start commands carry no work for this service; it acts only on messages.
     */
    @Override
    protected void onStartServiceReceived(Intent intent, int flags, int startId) {

    }

    @Override
    public void onReceiveMessage(@NonNull Message msg) {
        getLogger().info("Exchange service received message...");
        if (!isDispatchBlocked()) {
            getLogger().info("... processing of received message...");
            int action = msg.what;
            // Only the 8888 code is handled. Any other what value gets the "processing" log and is
            // then ignored with no warning.
            switch (action) {
                case MessageTypes.MSG_DISPATCH_AUTHENTICATED_MESSAGE:
                    tryDispatchToAsAuthenticated(msg);
                    break;
            }

        } else {
            getLogger().warn("... dropping processing of received message as dispatch is blocked!");
        }
    }

    @NonNull
    @Override
    public String getServiceName() {
        return SERVICE_NAME;
    }

    /*
     * sprawdza czy msg pochodzi od zarejestrowanego klienta i dostarcza go
     */
    private void tryDispatchToAsAuthenticated(Message msg) {

        // In the incoming message, arg1 holds the target client's id. In the outgoing copy it is
        // replaced by the sender's registered id, so the receiver learns who sent it.
        int to = msg.arg1;
        Messenger replyTo = msg.replyTo;
        boolean isRegistered = isMessageFromRegisteredClient(msg);
        if (isRegistered) {
            getLogger().debug("msg {} came from  registered client so dispatching...", msg.toString());
            int clientID = getRegisteredClientID(replyTo);
            Message msgTo;
            // Message.obtain(msg) copies fields such as obj, data and replyTo into a new pooled
            // message and leaves the original unchanged. For example, what=8888, arg1=5 from the
            // client registered as 3 goes out to client 5 as what=3333, arg1=3.
            msgTo = Message.obtain(msg);
            msgTo.what = MessageTypes.MSG_DISPATCHED;
            msgTo.arg1 = clientID;
            dispatchToRegisteredClientById(to, msgTo);
        } else {
            getLogger().error("msg {} came from  unregistered client - drooping!!", msg.toString());
        }
    }

    /**
     * These annotation types are used only as holders for int constants.
     */
    private @interface AuthClientIds {
        int AUTH_ID_1000 = 1000;
        int AUTH_ID_1001 = 1001;
        int AUTH_ID_1002 = 1002;
        int AUTH_ID_1003 = 1003;
    }

    public @interface ExchangeCodes {
        int CLIENT_CODE_99 = 99;
        int CLIENT_CODE_100 = 100;
        int CLIENT_CODE_101 = 101;
        int CLIENT_CODE_102 = 102;
        int CLIENT_CODE_103 = 103;
    }

    /**
     * Extends the base class's MessageCodes, so the codes declared there are reachable through
     * this type too.
     */
    public interface MessageTypes extends MessengerService.MessageCodes {
        int MSG_CODE_9999 = 9999;
        int MSG_DISPATCH_AUTHENTICATED_MESSAGE = 8888;
        int MSG_DISPATCHED = 3333;
        int MSG_CODE_2222 = 2222;
        int MSG_CODE_1111 = 1111;
        int MSG_CODE_NEG_1111 = -1111;

    }


}
