package pl.torvavik.base.android.messaging.service;

import android.content.Intent;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.annotation.NonNull;

import ch.qos.logback.classic.Logger;

import pl.torvavik.base.android.service2.LoggingService;
import pl.torvavik.base.common.logging.core.RootLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Main class interacting with
 * Service.
 */
public abstract class MessengerService extends LoggingService {

    /**
     * logger helper facade for static methods
     * @return root logger
     */
    private static Logger getLogger(){
        return RootLogger.get().getRootLogger();
    }
    /**
     * registration status accepted
     */
    protected static final int STATUS_ACCEPTED = 1;
    /**
     * registration status denied
     */
    protected static final int STATUS_DENIED = -1;
    /**
     * client not registered status
     */
    protected static final int NO_CLIENT_STATUS = -1;
    /**
     * Service annotation for message codes
     */
    public @interface MessageCodes
    {
        /**
         * call to service to register client by code
         * arg1 contain clientOUID
         * arg2 contain client code (auth)
         * replyTo contain reply Messenger
         */
        int REGISTER_CLIENT = 9991;
        /**
         * call to service to unregister client by code
         * arg1 contain clientOUID
         * arg2 contain client code (auth)
         * replyTo contain reply Messenger
         */
        int UNREGISTER_CLIENT = 9992;
        /**
         * call from service register client to status to
         * clientOUID
         * arg1 contain status
         */
        int REGISTER_CLIENT_STATUS = 9993;
        /**
         * call from service unregister client to status to
         * clientOUID
         * arg1 contain status
         */
        int UNREGISTER_CLIENT_STATUS = 9994;

    }
    /**
     * message id counter
     */
    private final AtomicInteger messageIdCounter = new AtomicInteger(1);
    /**
     * auth codes for registered clients codes
     */
    private final Map<Integer,Integer> authCodes = new HashMap<>();
    /**
     * get current auth codes
     * @return Map auth codes
     */
    protected final Map<Integer,Integer> getAuthMap()
    {
        // Returns the live map, not a copy. Its id to code entries are the only thing
        // isAuthorisedToRegister accepts, so putting or removing entries here changes who may
        // register.
        return authCodes;
    }
    /**
     * registered messengers by client id
     */
    Map<Integer, Messenger> clientsMap = new HashMap<Integer, Messenger>();
    /**
     * get clientsMap HashMap
     * @return HashMap of clients
     */
    protected Map<Integer, Messenger> getClientsMap()
    {
        // Returns the live map, so changes made through it affect registration lookups and every
        // dispatch method.
        return clientsMap;
    }

    /**
     * Handler for incoming messages
     */
    private class IncomingHandler extends Handler {
        /**
         * processes incoming messages
         * automatically processing: registering or un-registering clients
         * @param msg
         */
        @Override
        public void handleMessage(Message msg) {
            // Register and unregister requests are consumed here and never reach onReceiveMessage.
            // Every other what code goes to the subclass, even from unregistered senders.
            switch (msg.what) {
                case MessageCodes.REGISTER_CLIENT:
                {
                    registerClientByCode(msg);
                    break;
                }
                case MessageCodes.UNREGISTER_CLIENT:
                {
                    unregisterClientByCode(msg);
                    break;
                }
                default:
                    onReceiveMessage(msg);
            }
        }
    }

    /**
     * actually registers client by his Messenger as code,
     * wrapped by message from IncomingHandler,
     * replies status to sender
     * @param msg Message received from IncomingHandler
     */
    private void registerClientByCode(@NonNull Message msg)
    {


        // arg1 is the client id and arg2 its auth code. A request without replyTo is only logged:
        // nothing is stored and no status is sent back.
        int handlerSentId = msg.arg1;
        getLogger().info(getServiceName() + " Service: Processing request to register Client Id {}...", handlerSentId);
        Messenger messenger = msg.replyTo;

        if(messenger != null) {
            int handlerSentCode = msg.arg2;
            boolean isAuthorised = isAuthorisedToRegister(handlerSentId, handlerSentCode);
            int status = isAuthorised ? STATUS_ACCEPTED : STATUS_DENIED;
            try {
                getLogger().info(getServiceName() + " Service: Trying to send info on registration status to Client Id {}...", handlerSentId);
                // The status reply goes out before the map is updated. A failed reply does not
                // stop an authorised client from being registered.
                messenger.send(
                        Message.obtain(
                                null,
                                MessageCodes.REGISTER_CLIENT_STATUS, status, 0));
            } catch (RemoteException e) {
                getLogger().error(getServiceName() + " Service: Try to send status on registration to Client Id {} failed!", handlerSentId);
                e.printStackTrace();
            }
            // The map is keyed by id, so registering an id that already exists replaces its
            // previous Messenger.
            if (isAuthorised) {
                /**
                 * do register clients
                 */
                clientsMap.put(handlerSentId, msg.replyTo);
                getLogger().info(getServiceName() + " Service: Client auth  succeed - registered: " + msg.replyTo);
            } else {
                getLogger().error(getServiceName() + " Service: Client auth failed - rejected to register: " + msg.replyTo);
            }
        }
        else
        {
            getLogger().error(getServiceName() + " Service: Illegal state - no Client was supplied in register request!");
        }
    }

    /**
     * actually unregisters client by his Messenger as code,
     * wrapped by message from IncomingHandler,
     * replies status to sender
     * @param msg Message received from IncomingHandler
     */
    private void unregisterClientByCode(@NonNull Message msg)
    {
        int handlerSentId = msg.arg1;
        getLogger().info(getServiceName() + " Service: Processing request to un-register Client Id {}...", handlerSentId);
        Messenger messenger = msg.replyTo;
        // Unlike registration, a missing replyTo does not end processing. The auth check and
        // removal still run and only the status reply is skipped.
        if(messenger == null)
        {
            getLogger().warn(getServiceName() + " Service: No Client was supplied in un-register request followed by code!");
        }
        int handlerSentCode = msg.arg2;
        // Unregistration is allowed by the same id/code check as registration.
        boolean isAuthorised = isAuthorisedToRegister(handlerSentId, handlerSentCode);
        int status = isAuthorised ? STATUS_ACCEPTED : STATUS_DENIED;
        if(messenger != null) {
            try {
                getLogger().info(getServiceName() + " Service: Trying to send info on un-register status to Client Id {}...", handlerSentId);
                messenger.send(
                        Message.obtain(
                                null,
                                MessageCodes.UNREGISTER_CLIENT_STATUS, status, 0));
            } catch (RemoteException e) {
                getLogger().error(getServiceName() + " Service: Try to send status on registration to Client Id {} failed!", handlerSentId);
                e.printStackTrace();
            }
        }
        if(isAuthorised)
        {
            // Removing an id that is not registered changes nothing, and removedMessenger is then
            // null.
            Messenger removedMessenger = clientsMap.remove(handlerSentId);
            getLogger().info(getServiceName() + " Service: Client Id {} auth succeed & un-registered: " + removedMessenger);
        }
        else
        {
            getLogger().error(getServiceName() + " Service: Client auth failed & rejected to un-register: ");
        }
    }

    /**
     * called by registering client handler to assert if client is authorised
     * @param handlerSentId registering client sent id
     * @param handlerSentCode registering client sent code
     * @return is registering client is authorised
     */
    protected boolean isAuthorisedToRegister(int handlerSentId, int handlerSentCode) {
        getLogger().trace(getServiceName() + " Service: Checking Authorisation of Client Id {}...", handlerSentId);
        Map<Integer,Integer> authMap = getAuthMap();
        // An id with no stored code is never authorised. The Integer is unboxed only after the
        // null check, so a missing entry cannot throw.
        Integer verifyCode = authMap.get(handlerSentId);
        return (verifyCode != null) && verifyCode == handlerSentCode;
    }

    protected boolean isMessageFromRegisteredClient(Message msg)
    {
        getLogger().trace(".. checking if msg {} came from registered client...", msg.toString());
        // A linear search over all registered Messengers by equality, so the cost grows with the
        // number of clients. A message without replyTo is never considered registered.
        return msg.replyTo != null && getClientsMap().containsValue(msg.replyTo);
    }

    protected int getRegisteredClientID(Messenger messenger)
    {
        if(messenger != null)
        {
            Map<Integer,Messenger> clientsMap = getClientsMap();
            for (Map.Entry<Integer,Messenger> entry : clientsMap.entrySet())
            {
                // Returns the first match. If one Messenger is registered under several ids,
                // HashMap iteration order decides which id comes back.
                if(entry.getValue().equals(messenger))
                {
                    return entry.getKey();
                }
            }
        }
        // NO_CLIENT_STATUS (-1) is returned both for a null messenger and for one that is not in
        // the map.
        return NO_CLIENT_STATUS;
    }

    /**
     * handles messages other than register and un-register requests
     * @param msg existing handler message
     */
    public abstract void onReceiveMessage(@NonNull Message msg);

    /**
     * messenger which processes messages
     */
    final Messenger incomingMessenger = new Messenger(new IncomingHandler());

    /**
     * override automatically returns super.incomingMessenger <b>onBind</b> binder
     * @param intent intent that binds to service
     * @return IBinder of incomingMessenger
     */
    @Override
    public IBinder onBind(Intent intent){
        // Every bind returns the binder of the same Messenger, so all clients post into one
        // IncomingHandler.
        return  incomingMessenger.getBinder();
    }

    /**
     * override - calls <b>onStopService</b> and logs that service stopped
     */
    @Override
    public final void onDestroy() {
        // onStopService runs after super.onDestroy. The method is final, so subclasses put their
        // teardown in onStopService instead.
        super.onDestroy();
        onStopService();
        getLogger().trace(getServiceName()+" Service Stopped.");
    }



    /**
     * dispatch message to registered client by its id
     * @param handlerId client id
     * @param message message to dispatch
     */
    protected void dispatchToRegisteredClientById(int handlerId, Message message) {
        /**
         * dispatch message to client from map
         */
        getLogger().trace(getServiceName()+" Service: processing dispatch message to client via messenger from client map...");
        Map<Integer,Messenger> clientsMap = getClientsMap();
        getLogger().trace(getServiceName()+" Service: fetching messenger from client map...");
        Messenger messenger = clientsMap.get(handlerId);
        if(messenger != null){
            /**
             * send message
             */
            getLogger().trace(getServiceName()+" Service: trying to send message via messenger: {} ...",message.toString());
            try{
                // The same Message instance is handed to the client's Messenger as it is.
                messenger.send(message);
            } catch (DeadObjectException deadE){
                /**
                 * if messenger proved dead remove it from map
                 */
                getLogger().error(getServiceName()+" Client is dead while sending message, removing from map...");
                // DeadObjectException is a subclass of RemoteException, so it has to be caught
                // first. Only a dead client is removed; other remote failures keep it registered.
                Messenger removedMessenger = clientsMap.remove(handlerId);
                deadE.printStackTrace();
            } catch (RemoteException remoteE) {
                /**
                 * log operation and keep client in map
                 */
                getLogger().error(getServiceName()+" {} while sending message to client, not removing from map...",remoteE.getMessage());
                remoteE.printStackTrace();
            }
        } else {
            getLogger().error(getServiceName()+" Service: Message not sent to Client. ClientId {} not registered while sending message, ...",handlerId);
        }
        /**
         * end dispatch to one client
         */

    }

    /**
     * dispatch message to all registered clients
     * @param message message to dispatch
     * @return ids of dead clients removed from map
     */
    protected List<Integer> dispatchToAllRegisteredClients(Message message){
        getLogger().trace(getServiceName()+" Service: processing dispatch to all registered clients from client map...");
        Map<Integer,Messenger> clientsMap = getClientsMap();
        // The same Message object is sent to every client in turn.
        Iterator<Map.Entry<Integer, Messenger>> it = clientsMap.entrySet().iterator();
        List<Integer> deadMessengers = new ArrayList<>();
        while(it.hasNext()){
            getLogger().trace(getServiceName()+" Service: fetching next messenger from client map...");
            Map.Entry<Integer, Messenger> entry =  it.next();
            Messenger messenger = entry.getValue();
            /**
             * send message
             */
            getLogger().trace(getServiceName()+" Service: trying to send message via messenger: {} ...",message.toString());
            try{
                messenger.send(message);
            } catch (DeadObjectException deadE){
                /**
                 * if messenger proved dead add it to dead list
                 */
                getLogger().error(getServiceName()+" Client is dead while sending message, adding to dead list...");
                // Dead ids are only collected here and removed after the loop. Removing from the
                // HashMap while iterating its entry set, other than through it.remove, would throw
                // ConcurrentModificationException.
                deadMessengers.add(entry.getKey());
                deadE.printStackTrace();
            } catch (RemoteException remoteE) {
                /**
                 * log operation and keep client in map
                 */
                getLogger().error(getServiceName()+" {} while sending message to client, not removing from map...",remoteE.getMessage());
                remoteE.printStackTrace();
            }
        }
        /**
         * end dispatch
         */
        for(int clientId : deadMessengers){
            getLogger().debug(getServiceName()+" Service: removing dead Client id {} from map...",clientId);
            clientsMap.remove(clientId);
        }
        // The list holds only ids removed for DeadObjectException. It is empty when the map is
        // empty or every send succeeded or failed otherwise.
        return deadMessengers;
    }

    /**
     * send to all clients
     * @param msg message to be send
     */
    protected void send(Message msg) {
        // Walks a copy of the registered client ids. On RemoteException that id is removed and
        // the walk goes on with the next id.
        for (Integer id : new ArrayList<>(clientsMap.keySet())) {
            try {
                getLogger().info(getServiceName()+" Sending message to clients: "+msg);
                Messenger client = clientsMap.get(id);
                client.send(msg);
            }
            catch (RemoteException e) {
                /**
                 * messenger proved to be dead - remove from clients
                 */
                getLogger().warn(getServiceName()+" Client is dead. Removing from list: "+id);
                clientsMap.remove(id);
            }
        }
    }

}
