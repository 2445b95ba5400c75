package pl.torvavik.base.common.network.listeners;

import java.net.Socket;

import pl.torvavik.base.common.executor.socket.SocketErrorListener;

/**
 * Class SocketErrorListenerAdapter, a no-op {@link SocketErrorListener}.
 *
 * @param <S>
 */
public class SocketErrorListenerAdapter<S extends Socket> implements SocketErrorListener<S> {
    /**
     * on connection refused.
     *
     * @param socket  the socket
     * @param message the message
     */
    @Override
    public void onConnectionRefused(S socket, String message) {

    }

    /**
     * on unknown host exception.
     *
     * @param socket  the socket
     * @param message the message
     */
    @Override
    public void onUnknownHostException(S socket, String message) {

    }

    /**
     * On socket time out exception.
     *
     * @param socket  the socket
     * @param message the message
     */
    @Override
    public void onSocketTimeOutException(S socket, String message) {

    }

    /**
     * on connection read time out.
     *
     * @param socket   the socket
     * @param tryCount the try count
     * @param maxRetry the max retry count provided
     * @return true, if retry connection attempt
     */
    @Override
    public boolean onConnectionReadTimeOut(S socket, int tryCount, int maxRetry) {
        // Default is never to retry after a read timeout, whatever tryCount and maxRetry are;
        // subclasses override this to log or decide otherwise.
        return false;
    }

    /**
     * On handshake exception attempt.
     *
     * @param socket          the socket
     * @param tryCount        the try count
     * @param maxRetryCount   the max retry count provided
     * @return true, if retry connection attempt
     */
    @Override
    public boolean onSSLHandshakeException(S socket, int tryCount, int maxRetryCount) {
        // Handshake failures are likewise never retried here; only an overriding subclass can
        // return true.
        return false;
    }

    /**
     * on exception.
     *
     * @param socket the socket
     * @param e the exception
     */
    @Override
    public void onException(S socket, Exception e) {

    }
}
