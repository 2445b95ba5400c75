package pl.torvavik.os.client;

import java.security.PublicKey;
import java.util.ArrayList;
import java.util.List;

import pl.torvavik.monitoring.IExMessageRunnable;
import pl.torvavik.monitoring.IHttpRawResponse;
import pl.torvavik.monitoring.IOnRemoteResponse;
import pl.torvavik.monitoring.OnRemoteMessageReceiver;
import pl.torvavik.monitoring.location.IOnRemoteLocation;
import pl.torvavik.monitoring.messaging.IExMessage;
import pl.torvavik.projects.android.datezone.dao.IMessage;

/**
 * The session of the app with the client service for other app users: user state, public keys,
 * encrypted messages and locations.
 */
public interface RemoteUserSession2 {

    /**
     * Sends the state of the user (1 logged in, -1 logged out).
     */
    void sendUserState(User2 user, int state);

    /**
     * Asks for the state of another user; the answer goes to the listener.
     */
    void addQueryUserState(String login, IOnRemoteResponse onRemoteResponse);

    void dispatchUserStateToRegistered(String userLogin, IHttpRawResponse httpResponse);

    void sendPublicKey(User2 user);

    /**
     * Asks for the public key of the message's addressee.
     */
    void getPublicKey(IExMessage exMsg);

    void onPublicKey(IExMessage exMsg, PublicKey key);

    void sendMessageEncrypted(User2 user, IMessage msg);

    <O extends OnRemoteMessageReceiver> void sendMessageEncrypted(User2 user, IMessage msg, O onRemoteMessageSend);

    /**
     * Registers the receiver of the user's remote messages.
     */
    <O extends OnRemoteMessageReceiver> void addExMessageReceiver(User2 user, O msgReceiver);

    boolean deliverReceivedExMessages(User2 user, List<IExMessage> msgList);

    /**
     * Posts the message for delivery.
     */
    void deliverExMessage(IExMessage exMessage);

    /**
     * Posts the message runnable for delivery after the delay.
     */
    void tryDeliver(IExMessageRunnable exMessageRunnable, long delayTime);

    /**
     * @return true when at least one receiver handled the messages
     */
    boolean deliverToAll(ArrayList<IExMessage> msg);

    /**
     * Registers the receiver of the user's location changes.
     *
     * @param requestLocationFromServer true to also fetch the user's location from the server
     */
    void addLocationChangesReceiver(User2 user, IOnRemoteLocation locationReceiver, boolean requestLocationFromServer);

    void removeLocationChangesReceiver(IOnRemoteLocation locationReceiver);
}
