// Stand-in for Millennial Media SDK com.millennialmedia.internal.adadapters.InterstitialAdapter: an interstitial adapter.
package com.millennialmedia.internal.adadapters;

import android.content.Context;

import com.millennialmedia.InterstitialAd;

public abstract class InterstitialAdapter extends AdAdapter {
    public interface InterstitialAdapterListener {
        void initSucceeded();
        void initFailed();
        void shown();
        void showFailed();
        void onClosed();
        void onClicked();
        void onAdLeftApplication();
    }

    protected InterstitialAdapterListener adapterListener;

    public abstract void init(Context context, InterstitialAdapterListener listener);

    public abstract void show(Context context, InterstitialAd.DisplayOptions displayOptions);
}
