// Stand-in for Millennial Media SDK com.millennialmedia.internal.utils.ViewUtils: finds the activity hosting a view.
package com.millennialmedia.internal.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

public class ViewUtils {
    /** Hash of the activity the view lives in, or -1 when there is none. */
    public static int getActivityHashForView(View view) {
        Context c = view != null ? view.getContext() : null;
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) return c.hashCode();
            c = ((ContextWrapper) c).getBaseContext();
        }
        return -1;
    }
}
