/*
 * Holds an RSA key pair in memory and persists each key through its own IStateControl, made by a
 * StateControlFactory, under the names "private.key" and "public.key". Keys enter by generation,
 * by reading from storage or by direct setting. Generated and read pairs pass through
 * setNewPairStorage, which stores them and sets the loaded flag. The pair counts as loaded only
 * when both keys are non-null. Two static helpers rebuild RSA public keys from an X.509 encoding
 * or from a modulus and exponent.
 */
package pl.torvavik.base.android.crypto.rsa;

import android.content.Context;

import java.io.NotSerializableException;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;

import pl.torvavik.base.common.constrains.constants.ByteSymbols;
import pl.torvavik.projects.android.datezone.dao.usr.IStateControl;

public final class KeyPairStorage {
    /**
     * Algorithm to use.
     */
    public final static String ALGORITHM = "RSA";

    private PrivateKey _privateKey;
    private PublicKey _publicKey;
    private IStateControl<PrivateKey> _privateKeyStateControl;
    private IStateControl<PublicKey> _publicKeyStateControl;

    private final String privateKeyPathName = "private.key";
    private final String publicKeyPathName = "public.key";

    /**
     * True only after both keys were set together; the getters may still return keys while this is
     * false.
     */
    private boolean _isKeyPairLoaded;

    public boolean isKeyPairLoaded() {
        return _isKeyPairLoaded;
    }

    /**
     * No state controls exist with this constructor, so saveKeyPair throws and readKeyPair leaves
     * the pair not loaded. The keys given are held even when one is missing, so a public key
     * alone encrypts (the pair then counts as not loaded).
     */
    public KeyPairStorage(PrivateKey privateKey, PublicKey publicKey) {
        this(null, (StateControlFactory) null);
        this._privateKey = privateKey;
        this._publicKey = publicKey;
        this._isKeyPairLoaded = privateKey != null && publicKey != null;
    }

    /**
     * With a null context or factory no state controls are created, so saving throws and reading
     * reports not loaded.
     */
    public KeyPairStorage(Context context, StateControlFactory stateControlFactory) {
        if (context != null && stateControlFactory != null) {
            _privateKeyStateControl = stateControlFactory.create(PrivateKey.class, context);
            _publicKeyStateControl = stateControlFactory.create(PublicKey.class, context);
        }
    }

    public boolean setNewPairStorage(PrivateKey privateKey, PublicKey publicKey) {
        // Both keys are required. With either one null, the earlier keys stay in place but the
        // flag turns false, so the getters keep returning them while isKeyPairLoaded reports
        // false.
        boolean ok = (publicKey != null && privateKey != null);
        if (ok) {
            this._privateKey = privateKey;
            this._publicKey = publicKey;
        }
        this._isKeyPairLoaded = ok;
        return ok;
    }

    public final boolean
    createKeyPair(int keyLength, String provider)
            throws NoSuchAlgorithmException, NoSuchProviderException {

        PrivateKey privateKey;
        PublicKey publicKey;

        // getInstance throws NoSuchProviderException for an unknown provider name; initialize
        // rejects an unsupported key length with an unchecked InvalidParameterException.
        KeyPairGenerator keyGen = KeyPairGenerator
                .getInstance(ALGORITHM, provider);
        keyGen.initialize(keyLength);
        KeyPair key = keyGen.generateKeyPair();

        privateKey = key.getPrivate();
        publicKey = key.getPublic();

        setNewPairStorage(privateKey, publicKey);
        return true;
    }


    public final PrivateKey getPrivateKey() {
        return _privateKey;
    }

    public final PublicKey getPublicKey() {
        return _publicKey;
    }

    public boolean saveKeyPair() throws NotSerializableException {
        String error = ByteSymbols.EMPTY;
        // Each key is saved on its own, so the private key may be written even when the public
        // save then fails.
        if (_privateKeyStateControl != null) {
            _privateKeyStateControl.saveData(getPrivateKey(), privateKeyPathName);
        } else {
            error += "PRIVATE StateControl null";
        }
        // error code -11 marks a failed serialization
        if (_privateKeyStateControl != null &&
                _privateKeyStateControl.getErrorCode() == IStateControl.ERROR_NOT_SERIALIZABLE) {
            error += "PRIVATE can't be serialized";
        }
        if (_publicKeyStateControl != null) {
            _publicKeyStateControl.saveData(getPublicKey(), publicKeyPathName);
        } else {
            error += "PUBLIC StateControl null";
        }
        if (_publicKeyStateControl != null &&
                _publicKeyStateControl.getErrorCode() == IStateControl.ERROR_NOT_SERIALIZABLE) {
            error += " PUBLIC  can't be serialized";
        }
        // All problems are collected into one message and reported in a single exception. For
        // example, with both controls missing the text is "PRIVATE StateControl nullPUBLIC
        // StateControl null".
        if (!error.equals(ByteSymbols.EMPTY)) {
            throw new NotSerializableException("Error while saving keyPair: " + error);
        }
        return true;
    }

    public boolean readKeyPair() {
        PrivateKey _privateKeyPair = null;
        PublicKey _publicKeyPair = null;
        if (_privateKeyStateControl != null) {
            _privateKeyPair = _privateKeyStateControl.readObjectData(privateKeyPathName);
        }
        if (_publicKeyStateControl != null) {
            _publicKeyPair = _publicKeyStateControl.readObjectData(publicKeyPathName);
        }
        // Keys read as null, or never read because a control is missing, leave the loaded flag
        // false.
        setNewPairStorage(_privateKeyPair, _publicKeyPair);
        return isKeyPairLoaded();
    }


    /**
     * Return the RSA key from the ASN.1 encoded <code>KEY</code>.
     *
     * @param encodedKey Byte array containing the ASN.1 encoded key.
     * @return Returns the corresponding RSA public key.
     */
    public static PublicKey getRSAFromEncoded(byte encodedKey[])
            throws InvalidKeySpecException, NoSuchAlgorithmException {

        KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM);
        // X509EncodedKeySpec expects a DER SubjectPublicKeyInfo structure, the form
        // PublicKey.getEncoded returns for RSA keys; other encodings fail with
        // InvalidKeySpecException.
        X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(encodedKey);

        PublicKey pubKey = keyFactory.generatePublic(pubKeySpec);

        return pubKey;

    }

    public static PublicKey getFromModulusAndExponent(BigInteger modulus, BigInteger exponent) throws NoSuchAlgorithmException, InvalidKeySpecException {

        // The modulus and public exponent fully define an RSA public key, so no encoded form is
        // needed.
        RSAPublicKeySpec keySpec = new RSAPublicKeySpec(modulus, exponent);

        KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM);
        PublicKey generatedPublic = keyFactory.generatePublic(keySpec);

        return generatedPublic;
    }
}
