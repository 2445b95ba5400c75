/*
 * Checked exception that only passes its detail message to Exception.
 */
package pl.torvavik.async.http;

public class WebSocketHandshakeException extends Exception {
    public WebSocketHandshakeException(String detailMessage) {
        super(detailMessage);
    }
}
