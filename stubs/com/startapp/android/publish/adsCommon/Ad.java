// Stand-in for StartApp SDK com.startapp.android.publish.adsCommon.Ad: one loaded ad.
package com.startapp.android.publish.adsCommon;

public class Ad {
    private String mErrorMessage;
    public String getErrorMessage() { return mErrorMessage; }
    void setErrorMessage(String message) { mErrorMessage = message; }
}
