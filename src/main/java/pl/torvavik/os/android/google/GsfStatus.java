package pl.torvavik.os.android.google;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * State of the Google Services Framework (package com.google.android.gsf) and Google Play services
 * (com.google.android.gms) on the device, read from the package manager.
 */
public class GsfStatus {

    public static final String GSF_PACKAGE = "com.google.android.gsf";
    public static final String GMS_PACKAGE = "com.google.android.gms";

    /**
     * True when the Google Services Framework is installed and enabled.
     */
    public static boolean isGSFAvailable(Context context) {
        PackageInfo info = getPackageInfo(context, GSF_PACKAGE);
        return info != null && isEnabled(info);
    }

    /**
     * One line per package, e.g. "com.google.android.gsf: installed, version 9 (28), enabled" or
     * "com.google.android.gms: not installed".
     */
    public static String getGSFStatusString(Context context) {
        return getPackageStatus(context, GSF_PACKAGE) + "\r\n" + getPackageStatus(context, GMS_PACKAGE);
    }

    private static String getPackageStatus(Context context, String packageName) {
        PackageInfo info = getPackageInfo(context, packageName);
        if (info == null) {
            return packageName + ": not installed";
        }
        return packageName + ": installed, version " + info.versionName + " (" + info.versionCode + "), "
                + (isEnabled(info) ? "enabled" : "disabled");
    }

    private static boolean isEnabled(PackageInfo info) {
        ApplicationInfo applicationInfo = info.applicationInfo;
        return applicationInfo == null || applicationInfo.enabled;
    }

    private static PackageInfo getPackageInfo(Context context, String packageName) {
        if (context == null) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
