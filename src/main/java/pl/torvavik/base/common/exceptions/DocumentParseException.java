package pl.torvavik.base.common.exceptions;

import java.io.IOException;

/**
 * Thrown when a response cannot be turned into the expected document. An IOException, as a
 * failed read of the response is.
 */
public class DocumentParseException extends IOException {

    public DocumentParseException(String detailMessage) {
        super(detailMessage);
    }
}
