// Stand-in for Smaato SDK com.smaato.soma.BannerView: asyncLoadNewBanner() shows a plain "Ad" placeholder for a valid
// ad space (NO_AD_AVAILABLE otherwise) and tells the listeners.
package com.smaato.soma;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class BannerView extends FrameLayout {
    private final List<AdListenerInterface> mListeners = new ArrayList<>();
    private AdSettings mAdSettings = new AdSettings();
    private boolean mAutoReload, mDestroyed;

    public BannerView(Context context) { super(context); }

    public void addAdListener(AdListenerInterface listener) { mListeners.add(listener); }
    public void setAdSettings(AdSettings settings) { mAdSettings = settings; }
    public void setAutoReloadEnabled(boolean enabled) { mAutoReload = enabled; }

    public void asyncLoadNewBanner() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mDestroyed) return;
            // Only the two ad space ids decide the result in this stub, and a valid pair gets a
            // grey "Ad" text view, whereas the Smaato SDK requests a banner over the network and
            // can get no fill.
            ErrorCode result = mAdSettings.isValid() ? ErrorCode.NO_ERROR : ErrorCode.NO_AD_AVAILABLE;
            if (result == ErrorCode.NO_ERROR) {
                removeAllViews();
                TextView placeholder = new TextView(getContext());
                placeholder.setText("Ad");
                placeholder.setGravity(Gravity.CENTER);
                placeholder.setBackgroundColor(Color.LTGRAY);
                addView(placeholder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            for (AdListenerInterface l : new ArrayList<>(mListeners)) l.onReceiveAd(this, result);
        });
    }

    public void destroy() {
        mDestroyed = true;
        mListeners.clear();
        removeAllViews();
    }
}
