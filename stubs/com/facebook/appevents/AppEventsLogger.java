// Stand-in for com.facebook.appevents.AppEventsLogger of the Facebook Android SDK: no app-events service
// here, so activating the app is only logged.
package com.facebook.appevents;

import android.app.Application;
import android.util.Log;

public class AppEventsLogger {

    public static void activateApp(Application application, String applicationId) {
        Log.i("AppEventsLogger", "activateApp " + (application != null ? application.getPackageName() : null) + " for app id set: " + (applicationId != null));
    }
}
