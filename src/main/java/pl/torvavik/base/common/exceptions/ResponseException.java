package pl.torvavik.base.common.exceptions;

/**
 * Thrown when a server response is missing, empty or does not hold what the caller expects.
 */
public class ResponseException extends DocumentParseException {

    public ResponseException(String detailMessage) {
        super(detailMessage);
    }
}
