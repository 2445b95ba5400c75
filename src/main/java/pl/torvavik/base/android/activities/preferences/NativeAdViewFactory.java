package pl.torvavik.base.android.activities.preferences;

import android.content.Context;
import android.view.View;
import android.view.ViewParent;

/**
 * Makes native ad views and fills views with native ads, as list rows or as images.
 */
public interface NativeAdViewFactory {

    /**
     * @return a new, not yet loaded native ad view
     */
    ViewProvider makeNewNativeView(Context context);

    /**
     * Loads a row ad into the view, which is shown in the declared parent.
     */
    void addRowAds(View parentView, ViewParent declaredParent);

    void addRowAds(View parentView);

    /**
     * Loads an image ad into the view, which is shown in the declared parent.
     */
    void addImageAds(View parentView, ViewParent declaredParent);

    void addImageAds(View parentView);
}
