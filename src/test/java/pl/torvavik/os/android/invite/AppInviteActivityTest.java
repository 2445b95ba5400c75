/*
 * Checks that the invitation deep link reaches AppInviteActivity through the package manager, then
 * starts that screen twice and counts what it logs under the tag "INV". Started with the link, it
 * logs nothing; started with no intent, it logs once.
 */
package pl.torvavik.os.android.invite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import pl.torvavik.projects.android.datezone.R;

/**
 * An invitation link opens the invitation screen, which reads the invitation through Play services.
 */
@RunWith(RobolectricTestRunner.class)
public class AppInviteActivityTest {

    @Test
    public void theInvitationLinkOpensTheScreenThatReadsIt() {
        Application app = RuntimeEnvironment.getApplication();
        // The BROWSABLE category makes resolution match only activities whose intent filter
        // declares it, as for a link opened from a browser.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(app.getString(R.string.invitation_deep_link)))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // With no matching activity this returns null, so the next line throws instead of failing
        // the assertion.
        ResolveInfo opens = app.getPackageManager().resolveActivity(link, 0);
        assertEquals(AppInviteActivity.class.getName(), opens.activityInfo.name);

        // the link carries the invitation; opened without it, the screen finds none and says so
        Robolectric.buildActivity(AppInviteActivity.class, link).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowLog.getLogsForTag("INV").isEmpty());
        Robolectric.buildActivity(AppInviteActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // ShadowLog keeps entries for the whole test, and the first start left none, so this
        // single entry comes from the start without the link.
        assertEquals(1, ShadowLog.getLogsForTag("INV").size());
    }
}
