/*
 * Checked exception that only passes its detail message to Exception.
 */
package pl.torvavik.async.http.server;

public class StreamSkipException extends Exception {
    public StreamSkipException(String detailMessage) {
        super(detailMessage);
    }
}
