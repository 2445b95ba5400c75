// Stand-in for AdCash SDK com.adcash.mobileads.models.AdcashError.
package com.adcash.mobileads.models;

public class AdcashError {
    private final String mErrorMessage;
    public AdcashError(String errorMessage) { mErrorMessage = errorMessage; }
    public String getErrorMessage() { return mErrorMessage; }
}
