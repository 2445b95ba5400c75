/*
 * Sends the profile-refresh broadcast within the app's own package and checks that the receiver
 * declared in the manifest answers it by starting ParseUserProfileService.
 */
package pl.torvavik.projects.android.datezone.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import pl.torvavik.projects.android.datezone.services.user_panel.profile.ParseUserProfileService;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RequestParseUserProfileReceiverTest {

    /** The refresh broadcast reaches the manifest receiver, which starts ParseUserProfileService. */
    @Test
    public void refreshBroadcastStartsProfileParse() {
        Application app = RuntimeEnvironment.getApplication();
        // Limiting the intent to the app's package lets it reach the receiver declared in the
        // manifest.
        app.sendBroadcast(new Intent(RequestParseUserProfileReceiver.ACTION_START_PARSE_USER_PROFILE)
                .setPackage(app.getPackageName()));
        // Idling the main looper delivers the broadcast and runs the receiver before the started
        // service is read.
        shadowOf(Looper.getMainLooper()).idle();
        // A null here would mean the receiver started no service.
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(ParseUserProfileService.class.getName(), started.getComponent().getClassName());
    }
}
