package pl.torvavik.base.common.network.listeners;

import java.net.Socket;

/**
 * Class TimeoutLoggingDispatcher.
 *
 * @param <S>
 */
public class TimeoutLoggingDispatcher<S extends Socket> extends StrictDebugErrorLogger<S> {

    /**
     * on connection read time out.
     *
     * @param socket   the socket
     * @param tryCount the try count
     * @return true, if retry connection attempt
     */
    @Override
    public boolean onConnectionReadTimeOut(S socket, int tryCount, int maxRetry) {
        // Unlike the parent, this logs every read timeout even when strict debug is off.
        getLogger().warn(getClass().getSimpleName() + ":socket timeout on try: {} from max try count: {} ...", tryCount, maxRetry);
        // Logging only; retries are still declined.
        return false;
    }
}
