/*
 * Checked exception that only passes its message to Exception.
 */
package pl.torvavik.async.http;

public class ConnectionFailedException extends Exception {
    public ConnectionFailedException(String message) {
        super(message);
    }
}
