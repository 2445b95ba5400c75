/*
 * Unchecked exception carrying only a message, passed straight to RuntimeException.
 */
package pl.torvavik.base.android.exceptions;

public class MessageException extends RuntimeException {

    public MessageException(String message) {
        super(message);
    }

}
