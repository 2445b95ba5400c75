package pl.torvavik.projects.android.datezone.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowNotificationManager;

import pl.torvavik.base.android.utils.intents.UtilsPendingIntent;
import pl.torvavik.projects.android.datezone.services.user_panel.notifications.NotificationsService;

// The routing goes through none of DatezoneApp's wiring.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServiceControllerTest {

    private static Notification newMessages(Context c) {
        return new Notification.Builder(c).setContentTitle("New messages").setSmallIcon(android.R.drawable.ic_dialog_email).build();
    }

    /**
     * With NotificationsService running the notification goes to it through its binder; declining
     * it (no session attached yet), the service leaves it to be posted directly. With the service not
     * running it goes straight to the NotificationManager under its tag and id, its content intent
     * built from the given intent, even though binding to the declared service would succeed.
     */
    @Test
    public void sendNotificationRoutesByServiceState() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowNotificationManager nm = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        ComponentName service = new ComponentName(app, NotificationsService.class);
        Intent open = new Intent("open.conversation").putExtra("cvId", "77");

        // running: the service gets it through its binder and, declining, it is posted directly
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = service;
        ShadowActivityManager am = shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
        am.setServices(Collections.singletonList(info));
        NotificationsService running = Robolectric.buildService(NotificationsService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(service, running.onBind(new Intent(app, NotificationsService.class)));
        ServiceController.sendNotification(app, 111, "cv.9", newMessages(app), open,
                UtilsPendingIntent.IntentForType.Activity, PendingIntent.FLAG_UPDATE_CURRENT);
        assertNull(nm.getNotification("cv.9", 111));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(nm.getNotification("cv.9", 111));

        // not running: it is not among the running services
        am.setServices(Collections.emptyList());
        ServiceController.sendNotification(app, 111, "messages.all", newMessages(app), open,
                UtilsPendingIntent.IntentForType.Activity, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification posted = nm.getNotification("messages.all", 111);
        assertNotNull(posted);
        Intent saved = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals("77", saved.getStringExtra("cvId"));
        assertEquals(true, shadowOf(posted.contentIntent).isActivity());
    }
}
