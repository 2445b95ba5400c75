// Stand-in for Millennial Media SDK com.millennialmedia.MMSDK: keeps the app info, the location flag and the
// registered mediation adapters.
package com.millennialmedia;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

public class MMSDK {
    private static Application sApplication;
    private static AppInfo sAppInfo;
    private static boolean sLocationEnabled;
    private static final Map<String, Class<?>> sAdapters = new HashMap<>();

    public static void initialize(Application application) {
        sApplication = application;
        com.millennialmedia.internal.utils.EnvironmentUtils.init(application);
    }
    public static boolean isInitialized() { return sApplication != null; }
    public static void setAppInfo(AppInfo appInfo) { sAppInfo = appInfo; }
    public static AppInfo getAppInfo() { return sAppInfo; }
    public static void setLocationEnabled(boolean enabled) { sLocationEnabled = enabled; }

    public static void registerMediatedAdAdapter(String networkId, Class<?> adClass, Class<?> adapterClass) {
        synchronized (sAdapters) { sAdapters.put(networkId + "/" + adClass.getName(), adapterClass); }
    }

}
