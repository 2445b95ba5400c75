package pl.torvavik.base.common.network.listeners;

import ch.qos.logback.classic.Logger;

import pl.torvavik.base.common.logging.core.RootLogger;

import java.net.Socket;

/**
 * Class StrictDebugErrorLogger.
 *
 * @param <S>
 */
public class StrictDebugErrorLogger<S extends Socket> extends SocketErrorListenerAdapter<S> {

    /**
     * Static and fetched on each call, so the current root logger is always used.
     */
    protected static Logger getLogger(){
        return RootLogger.get().getRootLogger();
    }

    /**
     * Read on every callback, so switching strict debug on or off applies to existing listeners.
     */
    protected boolean isStrictDebugEnabled(){
        return RootLogger.get().isStrictDebugEnabled();
    }

    /**
     * on connection refused.
     *
     * @param socket  the socket
     * @param message the message
     */
    @Override
    public void onConnectionRefused(S socket, String message) {
        // Refused connections are silent unless strict debug is enabled.
        if(isStrictDebugEnabled()){
            getLogger().warn("{}:connection refused: {}",getClass().getSimpleName(), message);
        }
    }

    /**
     * on unknown host exception.
     *
     * @param socket  the socket
     * @param message the message
     */
    @Override
    public void onUnknownHostException(S socket, String message) {
        if(isStrictDebugEnabled()){
            getLogger().warn("{}:unknown host: {}",getClass().getSimpleName(), message);
        }
    }

    /**
     * on connection read time out.
     *
     * @param socket   the socket
     * @param tryCount the try count
     * @return true, if retry connection attempt
     */
    @Override
    public boolean onConnectionReadTimeOut(S socket, int tryCount, int maxRetry) {
        if(isStrictDebugEnabled()){
            getLogger().warn(getClass().getSimpleName() + ":socket timeout on try: {} from max try count: {} ...", tryCount, maxRetry);
        }
        // The result does not depend on the debug flag, so enabling logging never changes retry
        // behaviour.
        return false;
    }

    /**
     * on handshake exception attempt.
     *
     * @param socket        the socket
     * @param tryCount      the try count
     * @param maxRetryCount the max retry count
     * @return true, if retry connection attempt
     */
    @Override
    public boolean onSSLHandshakeException(S socket, int tryCount, int maxRetryCount) {
        if(isStrictDebugEnabled()){
            getLogger().warn("{}:handshake  exception on try: {} from max try count: {}",getClass().getSimpleName(), tryCount, maxRetryCount);
        }
        // As with timeouts, a handshake failure is never retried here.
        return false;
    }
}
