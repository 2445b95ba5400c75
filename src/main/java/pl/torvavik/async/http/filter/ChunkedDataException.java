/*
 * Checked exception that only passes its detail message to Exception.
 */
package pl.torvavik.async.http.filter;

public class ChunkedDataException extends Exception {
    public ChunkedDataException(String detailMessage) {
        super(detailMessage);
    }
}
