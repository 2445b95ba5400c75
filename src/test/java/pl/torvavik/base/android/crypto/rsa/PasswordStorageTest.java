package pl.torvavik.base.android.crypto.rsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.torvavik.base.android.storage.UserDirectoryController;
import pl.torvavik.projects.android.datezone.dao.usr.IStateControl;

@RunWith(RobolectricTestRunner.class)
public class PasswordStorageTest {

    /** The key storage BootThread gives PasswordStorage: the app's private files. */
    private static PasswordStorage<Object> bootThreadStorage(Context context) {
        return new PasswordStorage<>(context, new StateControlFactory() {
            @Override
            protected <T> IStateControl<T> create(Class<T> forClass, Context context) {
                return new UserDirectoryController<>(context);
            }
        });
    }

    /**
     * First start: a key pair is made and saved, a password encrypts and decrypts back. A later
     * start reads the saved pair and still decrypts what was stored before. A remote message is
     * encrypted for the holder with its public key alone.
     */
    @Test
    public void passwordEncryptsAndDecryptsAcrossStarts() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PasswordStorage<Object> first = bootThreadStorage(context);
        first.createKeyPair();

        String password = "zaq1@WSX ąę";
        String stored = first.encryptWithRSA(password);
        assertNotEquals(password, stored);
        assertEquals(password, first.decryptWithRSA(stored));

        PasswordStorage<Object> later = bootThreadStorage(context);
        assertTrue(later.getRsaKeyPair().readKeyPair());
        assertEquals(password, later.decryptWithRSA(stored));

        // ExMessage encrypts for a holder of the key pair with its public key alone
        String forHolder = new PasswordStorage<>(later.getRsaKeyPair().getPublicKey()).encryptWithRSA("ping");
        assertEquals("ping", first.decryptWithRSA(forHolder));
    }
}
