// Stand-in for Facebook Audience Network com.facebook.ads.AdError.
package com.facebook.ads;

public class AdError {
    public static final int NO_FILL_ERROR_CODE = 1001;
    public static final AdError NO_FILL = new AdError(NO_FILL_ERROR_CODE, "No fill");

    private final int mErrorCode;
    private final String mErrorMessage;
    public AdError(int errorCode, String errorMessage) { mErrorCode = errorCode; mErrorMessage = errorMessage; }
    public int getErrorCode() { return mErrorCode; }
    public String getErrorMessage() { return mErrorMessage; }
}
