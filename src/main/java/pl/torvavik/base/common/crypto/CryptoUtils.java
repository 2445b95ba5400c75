package pl.torvavik.base.common.crypto;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

public class CryptoUtils {
    /**
     * The {@link java.security.KeyStore} provider for the AndroidKeyStore.
     */
    public static final String ANDROID_KEY_STORE_PROVIDER = "AndroidKeyStore";

    public static final int KEY_SIZE_SMALL = 1024;
    public static final int KEY_SIZE_LARGE = 2048;

    /**
     * Method returns instance of new Cipher or null if exception occured
     * @param transformation Cipher transformation @see pl.torvavik.base.common.crypto.CipherTransformations
     * @return Instance of wrapped cipher or null
     */
    public static Cipher getNewCipherOrNull(String transformation) {
        return getNewCipherOrNull(transformation,null);
    }

    /**
     * Method returns instance of new Cipher or null if exception occured
     * @param transformation Cipher transformation @see pl.torvavik.base.common.crypto.CipherTransformations
     * @param provider provider to use or null for the default one
     * @return Instance of wrapped cipher or null
     */
    public static Cipher getNewCipherOrNull(String transformation,Provider provider) {
        try {
            // A null provider means the platform picks the first installed provider that supports
            // the transformation.
            return provider != null ? Cipher.getInstance(transformation,provider) :  Cipher.getInstance(transformation);
        } catch (NoSuchAlgorithmException e) {
            // Lookup failures are only printed, never rethrown, so callers must check the result
            // for null.
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }
        // Reached only when one of the two exceptions above was caught.
        return null;
    }

    /**
     * Creates a {@link java.security.KeyStore} and initializes it
     * .
     * @throws {@link KeyStoreException} If getting the AndroidKeyStore instance failed.
     * @throws {@link NoSuchProviderException} If the AndroidKeyStore provider is not available.
     * @throws {@link IOException} If the keystore could not be initialized from the specified data stream.
     * @throws {@link NoSuchAlgorithmException} If the keystore integrity check algorithm is not available.
     * @throws {@link CertificateException} If one of the certificates in the KeyStore could not be loaded.
     */
    public static KeyStore getAndroidKeyStore() throws
            KeyStoreException,
            NoSuchProviderException,
            NoSuchAlgorithmException,
            IOException,
            CertificateException {

        // The KeyStore has to be loaded before it can be used.
        final KeyStore keyStore = KeyStore.getInstance(ANDROID_KEY_STORE_PROVIDER);
        // AndroidKeyStore takes no stream or password, so the null parameter is enough. Each call
        // returns a new, already loaded KeyStore instance.
        keyStore.load(null);
        return keyStore;
    }

}
