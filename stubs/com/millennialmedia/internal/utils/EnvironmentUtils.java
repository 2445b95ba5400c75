// Stand-in for Millennial Media SDK com.millennialmedia.internal.utils.EnvironmentUtils: the app context and screen density.
package com.millennialmedia.internal.utils;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

public class EnvironmentUtils {
    private static Application sApplication;

    public static void init(Application application) { sApplication = application; }
    public static Context getApplicationContext() { return sApplication; }

    public static float getDisplayDensity() {
        Context c = sApplication;
        return (c != null ? c.getResources() : Resources.getSystem()).getDisplayMetrics().density;
    }
}
