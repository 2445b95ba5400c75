// Stand-in for InMobi SDK com.inmobi.ads.InMobiAdRequestStatus.
package com.inmobi.ads;

public class InMobiAdRequestStatus {
    /**
     * The SDK enum has more codes than these three.
     */
    public enum StatusCode { NO_ERROR, NO_FILL, REQUEST_INVALID }

    private final StatusCode mStatusCode;
    private final String mMessage;
    public InMobiAdRequestStatus(StatusCode statusCode, String message) { mStatusCode = statusCode; mMessage = message; }
    public StatusCode getStatusCode() { return mStatusCode; }
    public String getMessage() { return mMessage; }
}
