package pl.torvavik.projects.android.datezone;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import pl.torvavik.base.android.crypto.rsa.PasswordStorage;
import pl.torvavik.base.android.crypto.rsa.StateControlFactory;
import pl.torvavik.base.android.storage.UserDirectoryController;
import pl.torvavik.projects.android.datezone.dao.usr.IStateControl;

/** The client service has a release newer than the installed one: the boot offers the update. */
@RunWith(AppHost.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BootUpdateTest {

    @Rule
    public final AppHost.StandIn standIn = new AppHost.StandIn();

    @Test
    public void newerReleaseMakesTheBootOfferTheUpdate() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // this version ran here before: its key pair, and its licence timer still running
        new PasswordStorage<>(app, new StateControlFactory() {
            @Override
            protected <T> IStateControl<T> create(Class<T> forClass, Context context) {
                return new UserDirectoryController<>(context);
            }
        }).createKeyPair();
        app.getSharedPreferences("appSettings", Context.MODE_PRIVATE).edit()
                .putInt("stored_version_code_key", BuildConfig.VERSION_CODE)
                .putLong(app.getString(R.string.licenseTimeout_key), System.currentTimeMillis() + 30L * 24 * 3600 * 1000)
                .commit();
        standIn.server.getClientService().addRelease(BuildConfig.VERSION_CODE + 1, "1.0.69");

        AppHost host = new AppHost(app);
        List<List<String>> notices = new ArrayList<>();
        host.bootPastNotices(host.launch(), notices, 60_000);

        String offer = app.getString(R.string.new_version_available_title);
        assertTrue(notices.toString(), notices.stream().anyMatch(notice -> notice.get(0).equals(offer)));
    }
}
