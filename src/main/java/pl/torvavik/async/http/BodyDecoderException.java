/*
 * Checked exception that only passes its detail message to Exception.
 */
package pl.torvavik.async.http;

public class BodyDecoderException extends Exception {
    public BodyDecoderException(String detailMessage) {
        super(detailMessage);
    }
}
