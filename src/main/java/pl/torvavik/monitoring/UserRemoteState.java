package pl.torvavik.monitoring;

/**
 * State of a remote user as the client service reported it: 1 logged in, -1 logged out, -99
 * unknown (no or bad answer), with the time of the state in ms.
 */
public class UserRemoteState {

    private final String _user;
    private final String _stateLogin;
    private final int _state;
    private final long _stateTimestamp;

    /**
     * @param user           login the state was asked for
     * @param stateLogin     login the service reported the state for
     * @param state          state
     * @param stateTimestamp time of the state in ms
     */
    public UserRemoteState(String user, String stateLogin, int state, long stateTimestamp) {
        _user = user;
        _stateLogin = stateLogin;
        _state = state;
        _stateTimestamp = stateTimestamp;
    }

    /**
     * State without a reported login; the login is the one asked for.
     */
    public UserRemoteState(String user, int state, long stateTimestamp) {
        this(user, user, state, stateTimestamp);
    }

    public int getUserState() {
        return _state;
    }

    public long getStateTimestamp() {
        return _stateTimestamp;
    }
}
