/*
 * Checked exception that only passes its message to Exception.
 */
package pl.torvavik.async.http;

public class RedirectLimitExceededException extends Exception {
    public RedirectLimitExceededException(String message) {
        super(message);
    }
}
