// Stand-in for Flurry SDK com.flurry.android.FlurryAgentListener.
package com.flurry.android;

public interface FlurryAgentListener {
    void onSessionStarted();
}
