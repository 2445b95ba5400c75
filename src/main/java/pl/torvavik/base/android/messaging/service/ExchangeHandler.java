package pl.torvavik.base.android.messaging.service;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.annotation.NonNull;

import pl.torvavik.base.android.messaging.exchange.ExchangeMessage;

/**
 * Handler for messages to achieve both internal and
 * gateway <b>(via manager)</b> communication.<br>
 * Has own ID <b>OUID</b> (see <b>getHandlerId</b>). Internal messages (<b>what</b> 1111)
 * are delivered to <b>onExchangeMessageInternal</b> or <b>onMessageInternal</b>,
 * messages with <b>what</b> 3333 to <b>onExchangeMessageFrom</b> or <b>onMessageFrom</b>,
 * all other messages to <b>handleRest</b>.<br>
 * <b>sendExchangeMessage...</b> methods send <b>ExchangeMessage</b>s via the gateway
 * handler set by <b>onRegistrationResult</b>.
 */
public abstract class ExchangeHandler extends Handler{
    /**
     * constant which means that a message has no destination OUID
     */
    public static final int NO_OUID = -2222;
    /**
     * constant which means that Message contain no Object as arg
     */
    public static final Object CONTAIN_NO_OBJ = null;
    /**
     * arg1 marker of an internal message wrapping another Message in obj
     */
    private static final int LOCAL_UNPACK_MSG = -88;
    /**
     * is registered to remote gatewayService - set by <b>onRegistered</b>
     */
    private boolean _isRegisteredToService;
    /**
     * gateway handler that is used to send
     * messages (via ManagerExchangeHandler)
     */
    private @Nullable Handler _managerGatewayToServiceHandler;
    /**
     * is this (calling) ExchangeHandler registered to subordinated RemoteService
     * @return isRegistered
     */
    public boolean isRegistered() {return _isRegisteredToService;}
    /**
     * returns handlers OUID
     * @return OUID
     */
    public abstract int getHandlerId();
    /**
     * returns handlers auth code
     * @return authCode
     */
    public abstract int getHandlerAuthCode();

    /**
     * internal callback on being registered to Hierarchy
     * @param result - was registration successful (onInit)
     * @param managerHandlerToRespond - manager to respond to
     */
    @SuppressWarnings("WeakerAccess")
    public void onRegistered(boolean result, @Nullable Handler managerHandlerToRespond) {
        // Only records the result. An override that does not call super leaves isRegistered
        // unchanged.
        _isRegisteredToService = result;
    }

    /**
     * on manager received unregister self message
     * @param from sender id
     * @return success of operation
     */
    private boolean onUnregisterReceived(int from) {
        // Forwarded to the gateway as what 2222 with arg1 UNREGISTER_SELF and arg2 the sender id.
        // Returns false when no gateway is set.
        return getGatewayToService() != null
                && getGatewayToService().sendMessage(Message.obtain(null,
                2222,UNREGISTER_SELF,from,CONTAIN_NO_OBJ));
    }

    /**
     * gracefully unregisters itself from Hierarchy
     * @return messages sending status
     */
    @SuppressWarnings("UnusedReturnValue")
    protected boolean unregisterSelf() {
        return sendMessage(
                Message.obtain(null,
                1111,
                getHandlerId(),
                UNREGISTER_SELF,CONTAIN_NO_OBJ));
    }

    /**
     * returns gateway to RemoteService holding ManagerExchangeHandler
     * @return Handler of the Gateway or null
     */
    @Nullable
    private Handler getGatewayToService()
    {
        return _managerGatewayToServiceHandler;
    }


    /**
     * set manager to respond to & result of onInit
     * @param result - was regisration successful
     * @param managerHandlerToRespond - manager to be respond to
     */
   protected final void onRegistrationResult(boolean result, @Nullable Handler managerHandlerToRespond) {
            // The gateway is stored before onRegistered runs, so an override can already send
            // through it. A null handler clears the gateway and makes every gateway send return
            // false.
            _managerGatewayToServiceHandler = managerHandlerToRespond;
            /*
             * call on registered result internally
             */
            onRegistered(result,managerHandlerToRespond);
    }

    /**
     * dispatches internal (1111) and incoming (3333) messages,
     * all other messages go to <b>tryHandleInternal</b>
     * @param msg message to be handled
     */
    @Override
    public final void handleMessage(Message msg) {
        // The method is final, so routing by what cannot be overridden. Subclasses receive
        // messages only through the abstract callbacks and handleRest.
        switch (msg.what){
            case 1111:
                // arg2 equal to UNREGISTER_SELF marks an unregister request, and arg1 is passed on
                // as the sender id.
                if(msg.arg2 == UNREGISTER_SELF) {
                    onUnregisterReceived(msg.arg1);
                }
                else {
                    // An ExchangeMessage payload wins: it goes to onExchangeMessageInternal
                    // whatever arg1 holds. Unwrapping applies only to other payloads.
                    ExchangeMessage exMsg = tryGetExchangeMessage(msg);
                    if(exMsg != null) {
                        onExchangeMessageInternal(exMsg);
                    } else {
                        // Under the LOCAL_UNPACK_MSG marker, obj must be a Message as set by
                        // obtainAsInternalToOUIDAsMsg. Any other object there throws
                        // ClassCastException.
                        onMessageInternal(msg.arg1 == LOCAL_UNPACK_MSG? (Message) msg.obj : msg);
                    }
                }
                break;
            case 3333:
                 // 3333 messages get the same ExchangeMessage test but are never unwrapped.
                 ExchangeMessage exMsg = tryGetExchangeMessage(msg);
                if(exMsg != null) /* standard message */ {
                    onExchangeMessageFrom(exMsg);
                } else {
                    onMessageFrom(msg);
                }
                break;
            // Every other what falls through to handleRest. That includes the -1111, 2222 and 8888
            // codes built by this class when they are posted to an ExchangeHandler.
            default:
                /*
                 * this is only internal handler so we do not need
                 * to handle (whats') outside the scope
                 */
                tryHandleInternal(msg);
                break;
        }
    }

    /**
     * subclasses implement
     * @param msg message
     * @return consumed
     */
    protected abstract boolean handleRest(Message msg);

    /**
     * handleRest or super.handleMessage
     * @param msg
     */
    protected final void tryHandleInternal(Message msg) {
                /*
         * call impl handle rest
         */
        boolean mayConsume =  handleRest(msg);
         /*
         * if handler probably could not handle
         * give chance to superclass
         */
        if(!mayConsume) {
            // The base Handler.handleMessage does nothing, so a message that handleRest does not
            // consume is effectively dropped.
            super.handleMessage(msg);
        }
    }

    /**
     * trys to get ExchangeMessage object as msg.obj
     * @param msg Message
     * @return ExchangeMessage or null
     */
    @Nullable
    private ExchangeMessage tryGetExchangeMessage(@NonNull Message msg)
    {
        ExchangeMessage exMsg = null;
        // isAssignableFrom also accepts subclasses of ExchangeMessage. A null obj yields null.
        if (msg.obj != null && ExchangeMessage.class.isAssignableFrom(msg.obj.getClass()))
        {
            exMsg =  (ExchangeMessage) msg.obj;
        }
        return exMsg;
    }

    /**
     * create message that will allow <b>sendMessage</b>
     * family methods to send <b>ExchangeMessage</b> in uniform way
     * to Manager and to remote services and vice versa in
     * a handler like a standard <b>Messenger</b>
     * @param what argument that determines user's method to be called
     * @param argTo argument that determines destination os a message
     * @param argFrom argument that determines sender of a message
     * @param exMsg message instance to be send to Manager or remote service
     *              via <b>Gateway GW</b>
     * @return message prepared to be send over
     * <b>onHandleMessage</b>
     */
    public Message obtainMessage(int what, int argTo, int argFrom, ExchangeMessage exMsg)
    {
        // Created with new rather than taken from the global pool by Message.obtain.
        Message msg = new Message();
        msg.obj = exMsg;
        msg.what = what;
        // arg1 holds the destination and arg2 the sender. The shorter overloads fill the sender
        // with getHandlerId().
        msg.arg1 = argTo;
        msg.arg2 = argFrom;
        msg.replyTo = null;
        return msg;
    }

    /**
     * obtain exchangeMessage with local registered handler OUID
     * (as a sender) and provide a destination ouid, to obtain
     * a ready message
     * @param what meaning of a message (decides what type of logic to run)
     * @param argTo OUID of destination
     * @param exMsg contained message
     * @return packed Message
     */
    public Message obtainMessage(int what, int argTo, ExchangeMessage exMsg)
    {
        return obtainMessage(what,argTo,getHandlerId(),exMsg);
    }
    /**
     * obtain exchangeMessage with local registered handler OUID
     * (as a sender), a destination OUID and <b>what</b> -1111
     * @param argTo OUID of destination
     * @param exMsg contained message
     * @return packed Message
     */
    public Message obtainMessage(int argTo, ExchangeMessage exMsg) {
        // -1111 matches none of the cases in handleMessage, so on an ExchangeHandler such a
        // message lands in handleRest.
        return obtainMessage(-1111,argTo,getHandlerId(),exMsg);
    }

    /**
     * obtain exchangeMessage with local registered handler OUID
     * (as a sender), WITHOUT a destination and with <b>what</b> -1111
     * @param exMsg contained message
     * @return packed Message
     */
    public Message obtainMessage(ExchangeMessage exMsg) {
        // NO_OUID (-2222) in arg1 marks the message as having no destination.
        return obtainMessage(-1111,NO_OUID,getHandlerId(),exMsg);
    }

    /**
     * obtain basic <b>NO_STATUS, ONE_TRY</b> - delivery messages to be sent
     * @param action command to be sent
     * @param obj attachment to be send
     * @return prepared exchange message
     */
    protected ExchangeMessage obtainExchangeNoStatusOneTryMessage(int action, Object obj) {
        // The sender is this handler, with NO_STATUS, DELIVERY_DIRECT and a validity of 0.
        return new ExchangeMessage(
                getHandlerId(),
                action,
                ExchangeMessage.BackStatus.NO_STATUS,
                ExchangeMessage.DeliveryMethod.DELIVERY_DIRECT,
                0L,obj);
    }


    /**
     * function sends exchangeMessage via GW (gateway)
     * to Manager. Message should have defined
     * appropriate OUID
     * @param toHandlerId OUID
     * @param exMsg content message
     * @return results of sendMessage call
     */
    protected boolean sendExchangeMessageViaGatewayTo(int toHandlerId, ExchangeMessage exMsg) {
        return sendExchangeMessageViaGatewayToDelayed(toHandlerId,exMsg,0L);
    }

    /**
     * function sends exchangeMessage (<b>what</b> 8888) via GW (gateway)
     * to Manager. Message should have defined
     * appropriate OUID
     * @param toHandlerId OUID
     * @param exMsg content message
     * @param delayMilis sending delay
     * @return results of sendMessageDelayed call, false without gateway
     */
    @SuppressWarnings("WeakerAccess")
    protected boolean sendExchangeMessageViaGatewayToDelayed(int toHandlerId, ExchangeMessage exMsg, long delayMilis){
        // The message has what 8888, arg1 toHandlerId and arg2 this handler's id. It is queued on
        // the gateway handler, not on this one.
        Message msg = obtainMessage(8888,toHandlerId,exMsg);
        // With no gateway the short-circuit returns false and the built Message is discarded
        // unsent.
        return getGatewayToService() != null && getGatewayToService().sendMessageDelayed(msg,delayMilis);
    }

    /**
     * sends exchangeMessage (<b>what</b> 2222) to local handler GW (gateway)
     * @param fromNextUseOUID OUID put in arg1
     * @param exMsg target message
     * @param delayTimeMili delay message before sending via gateway
     * @return results of sendDelayedMessage, false without gateway
     */
    protected boolean sendExchangeMessageToGatewayDelayed(int fromNextUseOUID, ExchangeMessage exMsg, int delayTimeMili) {
        // Same layout as the 8888 message but with what 2222. The int delay is widened to long.
        Message msg = obtainMessage(2222,fromNextUseOUID,exMsg);
        return getGatewayToService() != null && getGatewayToService().sendMessageDelayed(msg,delayTimeMili);
    }

    /**
     * sends exchangeMessage to local handler GW (gateway)
     * @param fromNextUseOUID OUID put in arg1
     * @param exMsg target message
     * @return results of sendMessage
     */
    protected boolean sendExchangeMessageToGateway(int fromNextUseOUID, ExchangeMessage exMsg)
    {
        return sendExchangeMessageToGatewayDelayed(fromNextUseOUID,exMsg,0);
    }

    /**
     * <b>Static utility method</b><br>
     * sends <b>what</b> and <b>obj</b> fields of message <b>msg</b> as an internal
     * message to handler <b>handToSend</b>, if it is an ExchangeHandler.
     * @param handToSend handler that will receive message <b>msg</b>
     * @param msg message that will contains handlers data. MUST have
     *            properly initialised <b>what</b> and <b>obj</b> fields.
     */
    @SuppressWarnings("WeakerAccess")
    public static void sendToHandlerInternal(Handler handToSend, Message msg){
        // should make some check of handToSend & msg nullability
        if (ExchangeHandler.class.isAssignableFrom(handToSend.getClass())) {
            // Handlers of any other class are ignored without notice.
            ExchangeHandler oHandler = (ExchangeHandler) handToSend;
            // Only what and obj are carried over. what becomes the destination in arg1 of a new
            // 1111 message, while arg1, arg2 and replyTo of msg are not passed on.
            oHandler.sendInternalToOUID(msg.what,msg.obj);
        }
    }

    /**
     * sends exchange message internally to specified OUID
     * @param toReceiverOUID receiver's ouid
     * @param unusedOUID not used
     * @param exMsg exchange message to deliver
     * @return sending delivery status via sendMessage
     */
    public boolean sendExchangeMessaggeInternal(int toReceiverOUID, int unusedOUID, ExchangeMessage exMsg)
    {
        // unusedOUID is ignored. The ExchangeMessage travels in obj of a plain 1111 message, so
        // handleMessage routes it to onExchangeMessageInternal.
        return sendInternalToOUID(toReceiverOUID, exMsg);
    }

    /**
     * create an internal message (not <b>ExchangeMessage</b>) to specified local <b>ouid</b>
     * with properly initialised:<br>
     * <i>what</i> - with internal message code 1111<br>
     * <i>agr1</i> - with destination <b>OUID<b/><br>
     * <i>obj</i> - with Object packed with handler logic in mind.
     * @param toOUID ouid address to be delivered
     * @param obj Object packed with handler logic in mind.
     */
    @SuppressWarnings("WeakerAccess")
    public Message createToInternalOUID(int toOUID, Object obj)
    {
        // arg2 stays 0, so the message is never read as an UNREGISTER_SELF request.
        Message msgToOUID = Message.obtain();
        msgToOUID.what = 1111;
        msgToOUID.arg1 = toOUID;
        msgToOUID.obj = obj;
        return msgToOUID;
    }


    /**
     * send an internal message (not <b>ExchangeMessage</b>) to specified local <b>ouid</b>
     * created by <b>createToInternalOUID</b>
     * @param toOUID ouid address to be delivered
     * @param obj Object packed with handler logic in mind.
     */
    @SuppressWarnings("UnusedReturnValue")
    public boolean sendInternalToOUID(int toOUID, Object obj)
    {
        Message msgToOUID = createToInternalOUID(toOUID,obj);
        return sendMessage(msgToOUID);
    }

    /**
     * send a DELAYED internal message (not <b>ExchangeMessage</b>) to specified local <b>ouid</b>
     * created by <b>createToInternalOUID</b>
     * @param toOUID ouid address to be delivered
     * @param obj Object packed with handler logic in mind.
     */
    public boolean sendDelayedInternalToOUID(int toOUID, Object obj, long delayMilli)
    {
        // The delay is in milliseconds from now, as sendMessageDelayed defines it.
        Message msgToOUID = createToInternalOUID(toOUID,obj);
        return sendMessageDelayed(msgToOUID,delayMilli);
    }

    /**
     * obtain internal message (<b>what</b> 1111) wrapping message <b>msg</b>
     * in its <b>obj</b> field, unpacked again on handling
     * @param msg Message to be wrapped
     * @return Message obtained for delivery as internal
     */
    @SuppressWarnings("WeakerAccess")
    public Message obtainAsInternalToOUIDAsMsg(Message msg)
    {
        Message msgToOUID = Message.obtain();
        msgToOUID.what = 1111;
        // LOCAL_UNPACK_MSG (-88) in arg1 makes handleMessage pass obj on instead of the wrapper.
        // Because arg1 holds the marker, a wrapped message carries no destination OUID.
        msgToOUID.arg1 = LOCAL_UNPACK_MSG;
        msgToOUID.obj = msg;
        return msgToOUID;
    }


    /**
     * send message <b>msg</b> wrapped as an internal message
     * @param msg Message to be wrapped
     * @return delivery status via sendMessage
     */
    @SuppressWarnings("UnusedReturnValue")
    public boolean sendInternalToOUIDAsMsg(Message msg)
    {
        Message msgToOUID = obtainAsInternalToOUIDAsMsg(msg);
        return sendMessage(msgToOUID);
    }


    /**
     * send message <b>msg</b> wrapped as an internal message after a delay
     * @param msg message to be wrapped
     * @param delay delay before sending
     * @return delivery status via <b>SendMessageDelayed</b>
     */
    public boolean sendDelayedInternalToOUIDAsMsg(Message msg, long delay)
    {
        Message msgToOUID = obtainAsInternalToOUIDAsMsg(msg);
        return sendMessageDelayed(msgToOUID,delay);
    }

    /**
     * re-sends a copy of a message wrapped as an internal message
     * @param msgOUIDMask message to be re-delivered
     * @param reSendDelay time before retry
     * @return delivery status via <b>SendMessageDelayed</b>
     */
    public boolean reSendDelayedInternalToOUIDAsMsg(Message msgOUIDMask, long reSendDelay)
    {
        // A fresh copy is wrapped instead of the original. The Looper recycles a message after
        // dispatching it, so keeping the original would hand a reused object to the delayed send.
        Message obtainMsg = Message.obtain();
        obtainMsg.copyFrom(msgOUIDMask);
        return sendDelayedInternalToOUIDAsMsg(obtainMsg,reSendDelay);
    }

    /***
     * default message delay in ms
     */
    @SuppressWarnings("unused") public static final long DEFAULT_MSG_DELAY_MS = 1000;

    /**
     * arg2 value of a message requesting to unregister the handler
     */
    @SuppressWarnings("unused") public static final int UNREGISTER_SELF = 9992;

    /**
     * handles internal message that contains no <b>ExchangeMessage</b>
     * @param msg internal message or the message wrapped in it
     */
    public abstract void onMessageInternal(@NonNull Message msg);
    /**
     * handles internal message that contains <b>ExchangeMessage</b>
     * @param exMsgInternal internal exchange message data
     */
    public abstract void onExchangeMessageInternal(@NonNull ExchangeMessage exMsgInternal);
    /**
     * handles incoming message that contains no <b>ExchangeMessage</b>
     * @param msgComingFrom incoming message
     */
    public abstract void onMessageFrom(@NonNull Message msgComingFrom);
    /**
     * handles incoming message that contains <b>ExchangeMessage</b>
     * @param exMsg incoming exchange message
     */
    public abstract void onExchangeMessageFrom(@NonNull ExchangeMessage exMsg);
}
