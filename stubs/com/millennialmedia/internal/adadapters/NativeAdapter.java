// Stand-in for Millennial Media SDK com.millennialmedia.internal.adadapters.NativeAdapter: a native ad adapter and
// the components it delivers.
package com.millennialmedia.internal.adadapters;

import android.graphics.Bitmap;

import java.util.List;

public abstract class NativeAdapter extends AdAdapter {
    public interface NativeAdapterListener {
        void initSucceeded();
        void initFailed(Throwable error);
    }

    public static class TextComponentInfo {
        public String value;
    }

    public static class ImageComponentInfo {
        public Bitmap bitmap;
        public int width, height;
    }

    public abstract void init(NativeAdapterListener listener);
    public abstract String getType();
    public abstract List<TextComponentInfo> getTitleList();
    public abstract List<TextComponentInfo> getBodyList();
    public abstract List<ImageComponentInfo> getIconImageList();
    public abstract List<ImageComponentInfo> getMainImageList();
    public abstract List<TextComponentInfo> getCallToActionList();
    public abstract List<TextComponentInfo> getRatingList();
    public abstract List<TextComponentInfo> getDisclaimerList();
    public abstract String getDefaultAction();
    public abstract List<String> getImpressionTrackers();
    public abstract List<String> getClickTrackers();
}
