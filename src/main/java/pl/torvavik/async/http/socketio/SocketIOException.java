/*
 * Checked exception that only passes its error text to Exception.
 */
package pl.torvavik.async.http.socketio;

public class SocketIOException extends Exception {
    public SocketIOException(String error) {
        super(error);
    }
}
