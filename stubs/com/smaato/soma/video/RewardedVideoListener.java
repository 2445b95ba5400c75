// Stand-in for Smaato SDK com.smaato.soma.video.RewardedVideoListener: the VAST callbacks plus the completed video.
package com.smaato.soma.video;

public interface RewardedVideoListener extends VASTAdListener {
    void onRewardedVideoStarted();
    void onRewardedVideoCompleted();
}
