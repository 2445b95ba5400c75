package pl.torvavik.os.client;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * A packet of an activation: it has a packet id, is valid for a period and can be marked as
 * validated against the server.
 */
public interface Validatable {

    /**
     * Marks an int that holds a packet id (e.g. 100 standard, 102 pro, 311 emoji, 330 advert).
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface ResultCode {
    }

    /**
     * Is valid.
     *
     * @return true while the packet's validity period has not run out
     */
    boolean isValid();

    /**
     * Gets id.
     *
     * @return the packet id
     */
    @ResultCode
    int getId();

    /**
     * Is validated.
     *
     * @return true when the packet was marked as validated
     */
    boolean isValidated();

    /**
     * Marks the packet as validated or not.
     *
     * @param validated the validated state
     */
    void validated(boolean validated);
}
