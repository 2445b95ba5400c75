// Stand-in for AdCash SDK com.adcash.mobileads.Adcash: the SDK start.
package com.adcash.mobileads;

import android.content.Context;

public class Adcash {
    private static Context sContext;
    public static void initialize(Context context) { sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context; }
    public static boolean isInitialized() { return sContext != null; }
}
