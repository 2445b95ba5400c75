package pl.torvavik.base.common.exceptions;

/**
 * Thrown when stored data is out of date and must be rebuilt or requested again before use.
 */
public class UpdateException extends Exception {

    public UpdateException(String detailMessage) {
        super(detailMessage);
    }
}
