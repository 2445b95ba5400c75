// Stand-in for MoPub SDK com.mopub.nativeads.BaseNativeAd: the loaded native ad's content.
package com.mopub.nativeads;

import android.view.View;

public class BaseNativeAd {
    private final String mTitle, mText;
    private View mPreparedView;

    public BaseNativeAd(String title, String text) { mTitle = title; mText = text; }
    public String getTitle() { return mTitle; }
    public String getText() { return mText; }
    public void prepare(View view) { mPreparedView = view; }
}
