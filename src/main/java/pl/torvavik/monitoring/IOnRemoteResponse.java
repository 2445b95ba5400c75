package pl.torvavik.monitoring;

/**
 * Receives the state of a remote user asked for with RemoteUserSession2.addQueryUserState.
 */
public interface IOnRemoteResponse {

    /**
     * @param userLogin login the state was asked for
     * @param userState state of the user
     */
    void onUserStateReceived(String userLogin, UserRemoteState userState);
}
