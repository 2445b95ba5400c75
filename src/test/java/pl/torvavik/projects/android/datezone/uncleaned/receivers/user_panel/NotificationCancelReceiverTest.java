/*
 * Robolectric test of NotificationCancelReceiver's PendingIntents. The dismiss intent made for one
 * notification id must cancel that notification only, even when a second dismiss intent for
 * another id was made after it. The start sub-action intent must start NotificationsService with
 * START_ALLOWED_KEY set.
 */
package pl.torvavik.projects.android.datezone.uncleaned.receivers.user_panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import pl.torvavik.projects.android.datezone.services.user_panel.notifications.NotificationsService;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NotificationCancelReceiverTest {

    /** Each notification's dismiss action removes that notification only, whatever came after it. */
    @Test
    public void dismissIntentCancelsOwnNotification() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        Notification notification = new Notification.Builder(app)
                .setSmallIcon(android.R.drawable.ic_dialog_info).build();
        // The same Notification object is posted under ids 1 and 2, so only the id tells them
        // apart.
        nm.notify(1, notification);
        nm.notify(2, notification);

        // Both dismiss intents exist before either is sent, so making the second must not replace
        // or cancel the first.
        PendingIntent first = NotificationCancelReceiver.getDismissIntent(1, app);
        PendingIntent second = NotificationCancelReceiver.getDismissIntent(2, app);
        // The first is still live after the second was created.
        assertFalse(shadowOf(first).isCanceled());

        first.send();
        // Sending queues a broadcast; idling the main looper delivers it to the receiver.
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(nm).getNotification(1));
        // The other notification survives the first dismiss.
        assertNotNull(shadowOf(nm).getNotification(2));

        second.send();
        ShadowLooper.idleMainLooper();
        // The second intent still cancels its own id.
        assertNull(shadowOf(nm).getNotification(2));
    }

    /** The start sub-action starts the notification service with its start permission. */
    @Test
    public void startSubActionStartsNotificationService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NotificationCancelReceiver.getDZNotificationServiceIntent(
                NotificationCancelReceiver.NOTIFICATION_SUBACTION_START, app).send();
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(NotificationsService.class.getName(), started.getComponent().getClassName());
        // The extra defaults to false here, so the check passes only if the started intent sets it
        // to true.
        assertTrue(started.getBooleanExtra(NotificationsService.START_ALLOWED_KEY, false));
    }
}
