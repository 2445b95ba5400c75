/*
 * Bundles a sender id, an action code and an attached object with a requested back status, a
 * delivery method and a validity time in milliseconds, all set once by the constructor; being
 * Serializable, it serializes only if the attached object does too.
 */
package pl.torvavik.base.android.messaging.exchange;

import android.support.annotation.NonNull;

import java.io.Serializable;

public class ExchangeMessage implements Serializable
{
    /**
     * requested back status values
     */
    public @interface BackStatus
    {
        /**
         * Plain int constants; the constructor takes any int, so these values are conventions
         * only.
         */
        int NO_STATUS = 0;
        int STATUS_PENDING = 1;
        int STATUS_SENT = 2;
        int STATUS_FAILED = 3;
        int STATUS_CONFIRMED = 4;
    }

    /**
     * delivery method values
     */
    public @interface DeliveryMethod
    {
        int DELIVERY_DIRECT = 1;
        int DELIVERY_QUEUED = 2;
        int DELIVERY_BROADCAST = 3;
    }
    private final int senderId;
    private final int action;
    private final int deliveryMethod;
    private final int backStatus;
    private final Object msgObject;
    private long validThroughMs;

    /**
     * Stores arguments as given, unchecked; ExchangeHandler passes NO_STATUS, DELIVERY_DIRECT and
     * 0L here.
     */
    public ExchangeMessage(
            int senderId, int requestedAction,
            @BackStatus int requestBackStatus,
            @DeliveryMethod int deliveryMethod,
            long maxValidThroughMs, Object arg) {
        this.senderId = senderId;
        this.action = requestedAction;
        this.backStatus = requestBackStatus;
        this.deliveryMethod = deliveryMethod;
        this.validThroughMs = maxValidThroughMs;
        this.msgObject = arg;
    }

   @NonNull
    public int getSenderId()
    {
        return senderId;
    }

    public int getAction() {
        return action;
    }

    public Object getMsgObject() {
        return msgObject;
    }
}
