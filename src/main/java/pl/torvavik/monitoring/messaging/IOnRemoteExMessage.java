package pl.torvavik.monitoring.messaging;

import java.util.List;

import pl.torvavik.os.client.User2;

/**
 * Common remote message processor
 * with send call-back
 */
public interface IOnRemoteExMessage extends IOnRemoteExMessageBase {
    /**
     * is Weak Referant
     * @return true if weak referant
     */
    boolean isWeakReferant();

    /**
     * Callback to new message list received
     * @param user
     * @param msgs
     * @return
     */
    boolean onNewRemoteExMessageListReceived(User2 user, List<IExMessage> msgs);

    /**
     * Send message
     * @param user
     * @param msg
     * @return
     */
    boolean onRemoteExMessageSend(User2 user, IExMessage msg);
}
