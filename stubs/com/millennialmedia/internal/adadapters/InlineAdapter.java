// Stand-in for Millennial Media SDK com.millennialmedia.internal.adadapters.InlineAdapter: a banner adapter.
package com.millennialmedia.internal.adadapters;

import android.content.Context;
import android.widget.RelativeLayout;

public abstract class InlineAdapter extends AdAdapter {
    public interface InlineAdapterListener {
        void initSucceeded();
        void initFailed();
        void displaySucceeded();
        void displayFailed();
        void onClicked();
        void onAdLeftApplication();
        void onExpanded();
        void onCollapsed();
    }

    public abstract void init(Context context, InlineAdapterListener listener);

    public abstract void display(RelativeLayout container, int width, int height);
}
