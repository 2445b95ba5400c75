/*
 * Callbacks for socket failures, each given the failing socket; the read-timeout and SSL handshake
 * callbacks take timeout and attempt counts and return a boolean.
 */
package pl.torvavik.base.common.executor.socket;

import java.net.Socket;

public interface SocketErrorListener<S extends Socket>{
        void onSocketTimeOutException(S socket, String request);
        boolean onConnectionReadTimeOut(S socket, int connectionTimeOut, int timeOutAttempts);
        boolean onSSLHandshakeException(S socket, int connectionTimeOut, int timeOutAttempts);
        void onUnknownHostException(S socket, String server);
        void onConnectionRefused(S socket, String option);
        void onException(S socket, Exception ex);
    }
