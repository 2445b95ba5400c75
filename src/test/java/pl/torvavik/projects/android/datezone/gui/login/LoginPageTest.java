package pl.torvavik.projects.android.datezone.gui.login;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.jsoup.Jsoup;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import pl.torvavik.projects.android.datezone.dao.usr.DatezoneUserWebPartsDelegate;

/** The pre-login page that the login reads its form's field names from. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoginPageTest {

    /**
     * The page's form gives the login and password names; a page without a form gives none, and a
     * script that names blur_data without its call markers is passed over.
     */
    @Test
    public void preLoginPageWithoutFormOrBlurCallGivesNoErrors() {
        DatezoneUserWebPartsDelegate delegate = new DatezoneUserWebPartsDelegate();
        assertFalse(delegate.trySetLoginField(Jsoup.parse("<p>Przerwa techniczna</p>")));
        assertTrue(delegate.trySetLoginField(Jsoup.parse("<form><input type=text name=l>"
                + "<input type=password name=p></form><script>var blur_data = null;</script>")));
    }
}
