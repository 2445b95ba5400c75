/*
 * Robolectric test of DatezoneNotification for two poll answers. A message answer must yield
 * formatted text, a tag built from the id in its URL, and a PendingIntent that opens an activity.
 * A bare notification flag must yield the stock text, the undefined tag and no intent.
 */
package pl.torvavik.projects.android.datezone.services.user_panel.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DatezoneNotificationTest {

    /**
     * What NotificationsService makes of a poll answer: a message gets its formatted text, the tag
     * of its message id and a conversation intent; a bare notification flag gets the stock text, no
     * intent.
     */
    @Test
    public void pollAnswersBecomeNotifications() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // content.replace is itself a JSON string holding an array; its single element fills the
        // %s in content.message.
        DatezoneNotification message = new DatezoneNotification("{\"message\":\"1\",\"message_data\":{"
                + "\"url\":\"/index.php?action=user_panel&id=77\","
                + "\"content\":{\"message\":\"user %s wrote to you\",\"replace\":\"[\\\"bob\\\"]\"}}}", 3);
        // Traced: the format "user %s wrote to you" with the one replacement value gives the
        // expected text.
        assertEquals("user bob wrote to you", message.getMessage(app));
        // The tag is "message." followed by the id taken from the URL's id=77.
        assertEquals("message.77", message.getTag());
        PendingIntent open = message.asPendingIntent(app);
        assertNotNull(open);
        // The intent targets an activity, not a broadcast or service.
        assertEquals(true, shadowOf(open).isActivity());

        DatezoneNotification flag = new DatezoneNotification("{\"notification\":\"tak\"}", 4);
        assertEquals("New notification", flag.getMessage(app));
        assertEquals(ExtendedNotification.UNDEFINED_TAG, flag.getTag());
        // With no message data there is nothing to open, so no PendingIntent is built.
        assertNull(flag.asPendingIntent(app));
    }
}
