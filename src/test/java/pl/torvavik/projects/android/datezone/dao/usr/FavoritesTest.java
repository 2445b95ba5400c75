/*
 * Checks that a user's favourites survive both file forms FavoritesManager writes: the JSON export
 * that another install imports, and the object file read at login. user builds a new User with its
 * own password storage on each call, so two calls with the same login act as one account seen by
 * two separate sessions sharing the app's files. Each test first imports the favourites directory
 * file as a login does, then adds, saves and reads back.
 */
package pl.torvavik.projects.android.datezone.dao.usr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import pl.torvavik.base.android.crypto.rsa.PasswordStorage;
import pl.torvavik.base.android.crypto.rsa.StateControlFactory;
import pl.torvavik.base.android.storage.UserDirectoryController;
import pl.torvavik.os.client.User2;
import pl.torvavik.os.location.FavoritesManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FavoritesTest {

    /**
     * One application context serves every user and file call in the class.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** A user as UserSet.createNew makes it, with the password storage BootThread builds. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private User2 user(String login) {
        // Each call builds its own storage; create returns a UserDirectoryController whatever
        // class is asked for.
        PasswordStorage<?> storage = new PasswordStorage<>(context, new StateControlFactory() {
            @Override
            protected <T> IStateControl<T> create(Class<T> forClass, Context c) {
                return new UserDirectoryController<>(c);
            }
        });
        User2 user = new User(storage);
        // Every user made here gets id 5, so two users differ only by login, and the two "anna"
        // users match in both.
        user.getBaseData().setUserId(5);
        user.getBaseData().setUserLogin(login);
        return user;
    }

    /** Favourites exported as the JSON file (the upload source) come back whole when that file is imported on another install. */
    @Test
    public void jsonExportImportRoundTrip() throws Exception {
        User2 anna = user("anna");
        FavoritesManager favorites = anna.getProfile().getFavorites();
        favorites.importFromFavoritesDirFile(context, anna); // as SessionManager does at login
        favorites.addToFavorite("bob", "https://img.example/bob.jpg", "01.02.2020");
        favorites.addToFavorite("eve", "https://img.example/eve.jpg", "02.02.2020");
        favorites.saveInFavoritesDirAsJsonFile(context, anna);
        File exported = favorites.getFromFavoritesDirJsonFileAsFile(context, anna);
        // The export is copied into the cache directory under its own name and the original is
        // deleted, as if the file had been uploaded and later downloaded.
        File downloaded = new File(context.getCacheDir(), exported.getName());
        Files.copy(exported.toPath(), downloaded.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // With the export deleted, the next install's directory import cannot find the favourites
        // by itself.
        assertTrue(exported.delete());

        User2 sameUserElsewhere = user("anna");
        FavoritesManager imported = sameUserElsewhere.getProfile().getFavorites();
        imported.importFromFavoritesDirFile(context, sameUserElsewhere);
        // Before the downloaded file is imported, the new user has no favourites.
        assertFalse(imported.isInFavorites("bob"));
        imported.saveAndImportFromSavedJSonFile(downloaded, context, sameUserElsewhere);
        assertTrue(imported.isInFavorites("bob"));
        assertTrue(imported.isInFavorites("eve"));
        // Exactly the two exported entries come back, with no duplicates.
        assertEquals(2, imported.getAsFriendElementList().size());
    }

    /** The object file saved when a profile is starred is what the session reads at login, and a JSON export leaves it alone. */
    @Test
    public void savedFileIsReadBackAtLoginAfterJsonExport() throws Exception {
        User2 anna = user("anna");
        FavoritesManager favorites = anna.getProfile().getFavorites();
        favorites.importFromFavoritesDirFile(context, anna);
        favorites.addToFavorite("bob", "https://img.example/bob.jpg", "01.02.2020");
        // The object file now holds the favourite added above.
        assertTrue(favorites.saveInFavoritesDirAsFile(context, anna));
        // The favourite is removed in memory only, and then the JSON export is written, while the
        // object file on disk still lists it.
        favorites.removeFromFavorite("bob");
        favorites.saveInFavoritesDirAsJsonFile(context, anna);

        User2 nextLogin = user("anna");
        FavoritesManager loaded = nextLogin.getProfile().getFavorites();
        loaded.importFromFavoritesDirFile(context, nextLogin);
        // The login read finds the favourite, so writing the JSON export did not overwrite the
        // object file.
        assertTrue(loaded.isInFavorites("bob"));
    }
}
