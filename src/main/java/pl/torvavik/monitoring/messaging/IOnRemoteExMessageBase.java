package pl.torvavik.monitoring.messaging;

import pl.torvavik.os.client.User2;

/**
 * Common remote message processor
 */
public interface IOnRemoteExMessageBase{
    /**
     * Callback to new message received
     * @param user
     * @param msg
     * @return
     */
    boolean onNewRemoteExMessageReceived(User2 user, IExMessage msg);

}
