/*
 * Round-trips one message through ExMessage. The message is built from a Message and a freshly
 * created user, encrypted with the password storage's RSA public key, then rebuilt from a JSON
 * object shaped like a pushed message and decrypted back to its text. Settings and the session
 * manager are set up first because the user is created through them.
 */
package pl.torvavik.monitoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import pl.torvavik.base.android.crypto.rsa.PasswordStorage;
import pl.torvavik.os.client.User2;
import pl.torvavik.projects.android.datezone.dao.IMessage;
import pl.torvavik.projects.android.datezone.dao.Message;
import pl.torvavik.projects.android.datezone.uncleaned.AppSession;
import pl.torvavik.projects.android.datezone.uncleaned.settings.Settings;
import pl.torvavik.projects.android.datezone.usermgm.SessionManager;

/** RemoteUserSession's messages: encrypted with the receiver's public key, read back with its private key. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExMessageEncryptionTest {

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void messageEncryptedForTheUserDecryptsToTheSameText() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Settings.initialize(null, null, null);
        Settings.initialize(app, null, Settings.initializeConscrypt());
        PasswordStorage passwordStorage = AppSession.passwordStorage(app);
        // The user is created with the same passwordStorage whose key pair encrypts below, so the
        // decrypting side holds the matching private key.
        User2 bob = SessionManager.initialize(Settings.getInstance(), passwordStorage)
                .getUserSet().createNew(passwordStorage);

        // The timestamp 1700000000 is in seconds and is reused as enc_msg_tstamp in the pushed
        // object.
        IMessage sent = Message.getForClassOrDefault(Message.class, 1, "bob", "anna", "see you at 8?", 1700000000L);
        ExMessage out = new ExMessage(bob, sent).encrypt(passwordStorage.getRsaKeyPair().getPublicKey());
        assertNotEquals("see you at 8?", out.getEncryptedMessageText());

        // These four keys are what the JSON constructor of ExMessage is given; only enc_msg
        // carries the ciphertext.
        JSONObject pushed = new JSONObject()
                .put("user_from", "anna").put("user_to", "bob")
                .put("enc_msg", out.getEncryptedMessageText()).put("enc_msg_tstamp", 1700000000L);
        // Message.class tells ExMessage which IMessage implementation to build for the decrypted
        // text.
        IMessage received = new ExMessage(Message.class, bob, pushed).getMessage();
        assertEquals("see you at 8?", received.getText());
    }
}
