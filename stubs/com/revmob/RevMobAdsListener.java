// Stand-in for RevMob SDK com.revmob.RevMobAdsListener.
package com.revmob;

public abstract class RevMobAdsListener {
    public void onRevMobAdReceived() { }
    public void onRevMobAdNotReceived(String message) { }
    public void onRevMobAdDisplayed() { }
    public void onRevMobAdClicked() { }
    public void onRevMobAdDismissed() { }
    public void onRevMobRewardedVideoCompleted() { }
}
