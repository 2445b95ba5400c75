// Stand-in for MoPub SDK com.mopub.nativeads.MoPubStaticNativeAdRenderer: inflates the binder's layout and puts
// the ad's title and text into it.
package com.mopub.nativeads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Fills only title and text, unlike MoPub's, which also binds images and call to action.
 */
public class MoPubStaticNativeAdRenderer implements MoPubAdRenderer {
    private final ViewBinder mViewBinder;

    public MoPubStaticNativeAdRenderer(ViewBinder viewBinder) { mViewBinder = viewBinder; }

    @Override
    public View createAdView(Context context, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(mViewBinder.layoutId, parent, false);
    }

    @Override
    public void renderAdView(View view, BaseNativeAd ad) {
        View title = view.findViewById(mViewBinder.titleId);
        if (title instanceof TextView) ((TextView) title).setText(ad.getTitle());
        View text = view.findViewById(mViewBinder.textId);
        if (text instanceof TextView) ((TextView) text).setText(ad.getText());
    }
}
