/*
 * Checked exception that only passes its detail message to Exception.
 */
package pl.torvavik.async.http.filter;

public class PrematureDataEndException extends Exception {
    public PrematureDataEndException(String detailMessage) {
        super(detailMessage);
    }
}
