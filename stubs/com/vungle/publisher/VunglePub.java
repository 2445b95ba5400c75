// Stand-in for Vungle SDK com.vungle.publisher.VunglePub: init() makes an ad playable; playAd() starts it; it ends
// only when endAd() is called.
package com.vungle.publisher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VunglePub {
    private static final VunglePub INSTANCE = new VunglePub();

    private final List<EventListener> mListeners = new ArrayList<>();
    private final AdConfig mGlobalAdConfig = new AdConfig();
    private String mAppId;
    private boolean mPlayable, mPlaying;

    public static VunglePub getInstance() { return INSTANCE; }

    public boolean init(Context context, String appId) {
        if (appId == null) return false;
        mAppId = appId;
        // Any non-null app id makes an ad playable on the next main-loop turn here, whereas Vungle
        // first downloads ads.
        new Handler(Looper.getMainLooper()).post(() -> setPlayable(true));
        return true;
    }

    public AdConfig getGlobalAdConfig() { return mGlobalAdConfig; }
    public boolean isAdPlayable() { return mPlayable; }

    public synchronized void setEventListeners(EventListener... listeners) { mListeners.clear(); mListeners.addAll(Arrays.asList(listeners)); }
    public synchronized void addEventListeners(EventListener... listeners) {
        for (EventListener l : listeners) if (!mListeners.contains(l)) mListeners.add(l);
    }
    public synchronized void removeEventListeners(EventListener... listeners) { mListeners.removeAll(Arrays.asList(listeners)); }

    private synchronized List<EventListener> listeners() { return new ArrayList<>(mListeners); }

    private void setPlayable(boolean playable) {
        mPlayable = playable;
        for (EventListener l : listeners()) l.onAdPlayableChanged(playable);
    }

    public void playAd(AdConfig adConfig) {
        if (!mPlayable) {
            for (EventListener l : listeners()) l.onAdUnavailable("no ad playable");
            return;
        }
        mPlaying = true;
        setPlayable(false);
        for (EventListener l : listeners()) l.onAdStart();
    }

    /** Ends the playing ad, watched to the end or not; the next ad becomes playable. */
    public boolean endAd(boolean completedView) {
        if (!mPlaying) return false;
        mPlaying = false;
        // In this stub the watched and duration times are always zero, and a call-to-action click
        // is never reported.
        for (EventListener l : listeners()) { l.onVideoView(completedView, 0, 0); l.onAdEnd(false, completedView); }
        setPlayable(true);
        return true;
    }
}
