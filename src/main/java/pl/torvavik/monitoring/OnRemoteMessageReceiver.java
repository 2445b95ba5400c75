/*
 * Abstract receiver that passes each incoming message to onNewRemoteExMessageReceived, which
 * subclasses supply, and reports every send as successful.
 */
package pl.torvavik.monitoring;

import java.util.List;

import pl.torvavik.monitoring.messaging.IExMessage;
import pl.torvavik.monitoring.messaging.IOnRemoteExMessage;
import pl.torvavik.os.client.User2;


public abstract class OnRemoteMessageReceiver implements IOnRemoteExMessage {

    @Override
    public boolean onNewRemoteExMessageListReceived(User2 userTo, List<IExMessage> exMessages) {
        boolean globalDelivered = false;
        // Every message is offered even after one succeeds. The result is true if any message was
        // delivered, and false for an empty list.
        for (IExMessage exMessage : exMessages) {
            boolean delivered = onNewRemoteExMessageReceived(userTo, exMessage);
            if(delivered)
                globalDelivered = delivered;
        }
        return globalDelivered;
    }

    @Override
    public boolean onRemoteExMessageSend(User2 userFrom, IExMessage exMessage) {
        return true;
    }
}
