package pl.torvavik.os.client;

import android.content.Context;

import java.io.NotSerializableException;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import pl.torvavik.base.android.crypto.rsa.KeyPairStorage;
import pl.torvavik.os.android.threads.Initializable;

/**
 * Keeps the user's RSA key pair (and an optional fingerprint key store) and encrypts or decrypts
 * texts with it.
 *
 * @param <C> the container (user) type the storage belongs to
 */
public interface PasswordStorage2<C> extends Initializable {

    KeyPairStorage getRsaKeyPair();

    /**
     * Creates a new RSA key pair in the key pair storage and saves it.
     *
     * @return the key pair storage holding the new pair
     */
    KeyPairStorage createKeyPair() throws NoSuchAlgorithmException, NoSuchProviderException, NotSerializableException;

    FingerprintStorage getFingerprintKeyStorage();

    boolean hasFingerprintStorage();

    boolean canAuthenticateAgainstFingerprint();

    /**
     * Creates (or replaces) the fingerprint key store for the given context.
     */
    void initFingerprintKeyStorage(Context context);

    /**
     * @return the text encrypted with the public key, as Base64
     */
    String encryptWithRSA(String rawString) throws GeneralSecurityException, UnsupportedEncodingException;

    /**
     * @param cipherString Base64 text encrypted with the public key
     * @return the text decrypted with the private key
     */
    String decryptWithRSA(String cipherString) throws GeneralSecurityException, UnsupportedEncodingException;
}
