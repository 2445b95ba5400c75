/*
 * Builds a FingerprintHandler and manages the cipher and keystore key that go with it. The
 * constructor records the given cipher, keeps the public key and then calls init. On API 23 and
 * later, init gets the FingerprintManager service and a fresh RSA PKCS1 cipher and wraps them in a
 * handler; otherwise it returns null. getFingerprintStorageState turns the handler's checks into a
 * numeric code. If the instance is not yet initialized, initCipher loads the AES key stored under
 * a name, generating it when missing, and readies _cipher for encryption. createKey generates such
 * a key directly and can also apply the biometric-enrollment flag.
 */
package pl.torvavik.base.common.crypto.keystore;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

import pl.torvavik.base.common.crypto.CipherTransformations;
import pl.torvavik.base.common.crypto.CryptoUtils;
import pl.torvavik.os.client.FingerprintStorage;

public class FingerprintKeystore implements FingerprintStorage {


    @Override
    public FingerprintHandler getFingerprintHandler() {
        return _fingerprintHandler;
    }

    /**
     * Returns true if fingerprint auth is possible
     *
     * @return bool enoughSecure
     */
    @Override
    public boolean isFingerprintAuthenticationFullySupported() {
        // Only code 1, reached when every check in getFingerprintStorageState passes, counts as
        // fully supported.
        return getFingerprintStorageState( ) == 1;
    }

    /**
     * Returns state of fingerprint storage
     *
     * @return state
     */
    @Override
    public int getFingerprintStorageState() {
        // Checks stop at the first failure, so the code names the earliest missing requirement: 0
        // means no handler, -1 means API below 23, -2 means no USE_FINGERPRINT permission, -3
        // means no hardware, -4 means no enrolled fingerprint, and 1 means all are present. For
        // example, with permission granted but no fingerprint enrolled, the result is -4. Below
        // API 23 init returns null, so those devices get 0 rather than -1. The keyguard check is
        // not consulted.
        return getFingerprintHandler() == null ? 0 :
               !getFingerprintHandler().isOsSupported() ? -1:
               !getFingerprintHandler().hasPermission() ? -2:
               !getFingerprintHandler().isHardwareDetected() ? -3:
               !getFingerprintHandler().hasEnrolledFingerprint() ? -4 :
                1
         ;
    }


    /**
     * Exception wrapper for keystore
     */
    public class FingerprintException extends Exception {
        /**
         * Wraps the cause; as a non-static inner class it needs an enclosing FingerprintKeystore
         * instance to be created.
         */
        public FingerprintException(Exception e) {
            super(e);
        }
    }

    /**
     * The public key handed to the handler; init reads it, so it must be assigned before init
     * runs.
     */
    private final PublicKey _key;

    private final FingerprintHandler _fingerprintHandler;

    public <C extends Cipher > FingerprintKeystore(Context context,C cipher, PublicKey publicKey) throws FingerprintException {
        setCipher(cipher);
        // Must come before init below, which passes _key into the new handler.
        this._key = publicKey;
        // keyName is passed as null because init does not use it; the handler may still be null,
        // as init explains.
        this._fingerprintHandler = init(context,null);
    }

    /**
     * Set used cipher
     */
    public void setCipher(Cipher cipher) {
        // A non-null cipher marks this instance initialized, so a later initCipher returns true
        // without touching the keystore.
        this._cipher = cipher;
        this._initialized = cipher != null;
    }

    /**
     * Init keystore for fingerprint
     */
    public FingerprintHandler init(Context context,String keyName) throws FingerprintException {

        // for API 23
        if(android.os.Build.VERSION.SDK_INT>=23)
        {
            FingerprintManager fm = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
            // This new cipher is independent of the one given to setCipher; if it cannot be
            // created, init returns null.
            Cipher cipher = CryptoUtils.getNewCipherOrNull(CipherTransformations.RSA_PKCS1_PADDING);
            if(cipher != null)  {
               return  new FingerprintHandler(context,fm,cipher,_key);
            }
        }

        return  null;

    }

    /**
     * Creates an AES key in AndroidKeyStore under keyName with CBC mode and PKCS7 padding, usable
     * only after user authentication; lookup failures are printed and rethrown wrapped in
     * FingerprintException.
     */
    private SecretKey generateKey(String keyName) throws FingerprintException {
        try {
            KeyGenParameterSpec keyGenParameterSpec = null;
            // Set the alias of the entry in Android KeyStore where the key will appear
            // and the constrains (purposes) in the constructor of the Builder
            if(android.os.Build.VERSION.SDK_INT>=23){
                keyGenParameterSpec =  new KeyGenParameterSpec.Builder(keyName,
                        KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                        .setUserAuthenticationRequired(true)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                        .build();
            }
            KeyGenerator keyGenerator = KeyGenerator
                    .getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            if(android.os.Build.VERSION.SDK_INT>=23){
                keyGenerator.init(keyGenParameterSpec);
            }
            return keyGenerator.generateKey();
        } catch (NoSuchAlgorithmException | NoSuchProviderException
                | InvalidAlgorithmParameterException e) {
            e.printStackTrace();
            throw new FingerprintException(e);
        }
    }

    /**
     * Returns true at once if setCipher received a non-null cipher or an earlier call succeeded.
     * Otherwise it reuses the key under keyName, or generates one when getKey returns null, and
     * inits _cipher for encryption. Cipher and keystore failures come out as RuntimeException;
     * only generateKey errors come out as FingerprintException.
     */
    public boolean initCipher(String keyName) throws FingerprintException {
        if(!_initialized) {
            try {
                _cipher = Cipher.getInstance(CipherTransformations.RSA_PKCS1_PADDING);
            } catch (NoSuchAlgorithmException |
                    NoSuchPaddingException e) {
                throw new RuntimeException("Failed to get Cipher", e);
            }

            try {
                KeyStore keyStore = CryptoUtils.getAndroidKeyStore();
                keyStore.load(null);
                // getKey is called with no password; a missing alias returns null, which triggers
                // generation below.
                SecretKey key = (SecretKey) keyStore.getKey(keyName, null);
                if (key == null) {
                    key = generateKey(keyName);
                }
                _cipher.init(Cipher.ENCRYPT_MODE, key);
                // Set only after init succeeds, so a failed call leaves the instance uninitialized
                // and the next call retries with a newly fetched cipher.
                _initialized = true;
            } catch (KeyStoreException
                    | CertificateException | UnrecoverableKeyException | IOException
                    | NoSuchAlgorithmException
                    | InvalidKeyException
                    | NoSuchProviderException
                    e) {
                e.printStackTrace();
                throw new RuntimeException("Failed to init Cipher", e);
            }
        }
        return _initialized;
    }

    /**
     * False until setCipher receives a non-null cipher or initCipher completes.
     */
    private boolean _initialized;
    private Cipher _cipher;

    public Cipher getCipher() {
        return _cipher;
    }

    /**
     * SuppressLint("NewApi") stops lint from flagging the API 23 builder calls. Only the
     * enrollment setter is gated, at API 24; below that the flag argument is ignored. The key is
     * not returned, so callers read it back from the keystore by keyName.
     */
    @SuppressLint("NewApi")
    public void createKey(String keyName, boolean invalidatedByBiometricEnrollment)
            throws NoSuchAlgorithmException, CertificateException, NoSuchProviderException, KeyStoreException, IOException, InvalidAlgorithmParameterException {

        // Obtain a reference to the Keystore using the standard Android keystore container identifier.
        CryptoUtils.getAndroidKeyStore();

        /*
        Create a new key and save it in app local data in the KeyStore
         */

        KeyGenParameterSpec.Builder keyGenParameterSpec = new KeyGenParameterSpec.Builder(
                keyName,
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                .setUserAuthenticationRequired(true)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7);

        // Set "invalidated by biometric enrollment" parameter if it is available.
        if (android.os.Build.VERSION.SDK_INT >= 24) {
            keyGenParameterSpec.setInvalidatedByBiometricEnrollment(invalidatedByBiometricEnrollment);
        }

        KeyGenerator mKeyGenerator = KeyGenerator
                .getInstance(KeyProperties.KEY_ALGORITHM_AES, CryptoUtils.ANDROID_KEY_STORE_PROVIDER);
        mKeyGenerator.init(keyGenParameterSpec.build());
        mKeyGenerator.generateKey();
    }
}
