// Stand-in for Vungle SDK com.vungle.publisher.AdConfig: how one ad is played.
package com.vungle.publisher;

public class AdConfig {
    private boolean mIncentivized, mBackButtonImmediatelyEnabled, mSoundEnabled = true, mImmersiveMode;
    private String mIncentivizedUserId, mPlacement;
    private Orientation mOrientation = Orientation.matchVideo;

    public void setIncentivized(boolean b) { mIncentivized = b; }
    public void setIncentivizedUserId(String userId) { mIncentivizedUserId = userId; }
    public void setPlacement(String placement) { mPlacement = placement; }
    public String getPlacement() { return mPlacement; }
    public void setBackButtonImmediatelyEnabled(boolean b) { mBackButtonImmediatelyEnabled = b; }
    public void setOrientation(Orientation orientation) { mOrientation = orientation; }
    public void setSoundEnabled(boolean b) { mSoundEnabled = b; }
    public void setImmersiveMode(boolean b) { mImmersiveMode = b; }
}
