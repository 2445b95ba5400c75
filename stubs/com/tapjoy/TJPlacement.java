// Stand-in for Tapjoy SDK com.tapjoy.TJPlacement: requestContent() reports success and content ready when
// connected (failure otherwise); showContent() reports the placeholder content shown and dismissed.
package com.tapjoy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class TJPlacement {
    private final String mName;
    private final TJPlacementListener mListener;
    private final TJCorePlacement b;
    private boolean mContentReady;

    TJPlacement(Context context, String name, TJPlacementListener listener) {
        mName = name; mListener = listener; b = new TJCorePlacement(context);
    }

    public String getName() { return mName; }
    public boolean isContentReady() { return mContentReady; }

    public void requestContent() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!Tapjoy.isConnected() || mName == null) {
                if (mListener != null) mListener.onRequestFailure(this, new TJError(0, Tapjoy.isConnected() ? "no placement name" : "not connected"));
                return;
            }
            mContentReady = true;
            if (mListener != null) {
                mListener.onRequestSuccess(this);
                mListener.onContentReady(this);
            }
        });
    }

    public void showContent() {
        if (!mContentReady) return;
        mContentReady = false;
        if (mListener != null) {
            // Nothing is displayed in this stub: show and dismiss are reported back to back at
            // once, whereas Tapjoy shows the content and reports dismiss when it closes.
            mListener.onContentShow(this);
            mListener.onContentDismiss(this);
        }
    }
}
