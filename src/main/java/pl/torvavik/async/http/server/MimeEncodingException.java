/*
 * Checked exception that only passes its detail message to Exception.
 */
package pl.torvavik.async.http.server;

public class MimeEncodingException extends Exception {
    public MimeEncodingException(String detailMessage) {
        super(detailMessage);
    }
}
