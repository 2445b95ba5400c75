/*
 * Wraps RSA and AES ciphers behind a password-storage interface. Strings are turned into UTF-8
 * bytes, encrypted and Base64-encoded, and the reverse path decodes, decrypts and rebuilds the
 * text. The RSA key pair lives in a KeyPairStorage, which createKeyPair fills and saves. The RSA
 * cipher is built once in the constructor and reused by every RSA call and by the fingerprint
 * store. The AES cipher exists only after initializeAESCipher, which recovers its key by
 * RSA-decrypting a Base64 key string with the stored private key, and fingerprint support exists
 * only after initFingerprintKeyStorage.
 */
package pl.torvavik.base.android.crypto.rsa;

import android.content.Context;
import android.util.Base64;

import ch.qos.logback.classic.Logger;

import java.io.NotSerializableException;
import java.io.UnsupportedEncodingException;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import pl.torvavik.base.common.crypto.CipherTransformations;
import pl.torvavik.base.common.crypto.CryptoUtils;
import pl.torvavik.base.common.crypto.keystore.FingerprintKeystore;
import pl.torvavik.base.common.logging.core.RootLogger;
import pl.torvavik.os.client.FingerprintStorage;
import pl.torvavik.os.client.PasswordStorage2;

/**
 * Each instance keeps its own key-pair storage, RSA cipher and optional AES cipher and fingerprint
 * store. The nested cipher classes are inner classes, so they log through this instance's
 * strict-debug switch.
 */
public class PasswordStorage<C> implements PasswordStorage2<C> {
    /**
     * Stays null if creating the cipher for the BC provider and the PKCS#1 transformation threw in
     * the constructor.
     */
    private RSACipher _rsaCipher;
    /**
     * Null until initializeAESCipher succeeds; a failed call leaves the earlier value in place.
     */
    private AESCipher _aesCipher;
    private static final String PROVIDER_BC = "BC";
    private static final String SECURE_RANDOM = "SHA1PRNG";
    /**
     * Charset used in both directions of the string conversions in encryptWithRSA, decryptWithRSA
     * and getEncryptedAES; ciphertext made with another charset would decode to different text.
     */
    private final String ENCODING = "UTF-8";
    private final String PROVIDER_AES = "AES";
    private KeyPairStorage _keyPairStorage;
    /**
     * Null until initFingerprintKeyStorage succeeds, and hasFingerprintStorage reports exactly
     * that.
     */
    private  FingerprintStorage _fingerprintKeystore;

    /**
     * Gate for every debug line below; it is read from the root logger on each call, so toggling
     * it takes effect without rebuilding this object.
     */
    protected boolean isStrictDebugEnabled() {
        return RootLogger.get().isStrictDebugEnabled();
    }

    private static Logger getRootLogger() {
        return RootLogger.get().getRootLogger();
    }

    /**
     * Checked cipher-creation exceptions are only printed, so the constructor returns normally
     * with _rsaCipher left null.
     */
    public PasswordStorage(Context context,StateControlFactory stateControlFactory ) {
        _keyPairStorage = new KeyPairStorage(context, stateControlFactory);
        try {
                _rsaCipher = new RSACipher(PROVIDER_BC, CipherTransformations.RSA_PKCS1_PADDING);
        } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
        } catch (NoSuchPaddingException e) {
                e.printStackTrace();
        }
    }

    @Override
    public KeyPairStorage getRsaKeyPair() {
        return _keyPairStorage;
    }

    @Override
    public FingerprintStorage getFingerprintKeyStorage() {
        return _fingerprintKeystore;
    }

    @Override
    public boolean hasFingerprintStorage() {
        return getFingerprintKeyStorage() != null;
    }

    @Override
    public boolean canAuthenticateAgainstFingerprint() {
        // The short-circuit keeps the support check from running on a null store.
        return hasFingerprintStorage() && getFingerprintKeyStorage().isFingerprintAuthenticationFullySupported();
    }

    protected RSACipher getRSACipher() {
        return _rsaCipher;
    }

    protected AESCipher getAESCipher() {
        return _aesCipher;
    }

    @Override
    public void initFingerprintKeyStorage(Context context) {
        // Replaces any earlier store; if creation fails the field becomes null.
        _fingerprintKeystore = getNewFingerprintStore(context);
    }
     /**
      * Hands the shared RSA Cipher object and the stored public key to the keystore, so the
      * keystore and this class re-initialise the same cipher. On FingerprintException the stack
      * trace is printed and null is returned.
      */
     private FingerprintKeystore getNewFingerprintStore(Context context) {
        FingerprintKeystore fingerprintKeystore = null;

        try {
            Cipher cipher = getRSACipher().getSelfCipher();
            PublicKey publicKey = getRsaKeyPair().getPublicKey();
            fingerprintKeystore = new FingerprintKeystore(context, cipher, publicKey);
        } catch (FingerprintKeystore.FingerprintException e) {
            e.printStackTrace();
        }
        return fingerprintKeystore;
    }

    /**
     * Builds an AES-GCM cipher with a 128-bit key size whose key is recovered by RSA-decrypting
     * encryptedAesString with the stored private key, and whose IV is iv. Any checked failure is
     * printed and leaves _aesCipher unchanged, so callers should check getAESCipher afterwards.
     */
    public void initializeAESCipher(String encryptedAesString,byte[]iv ) {
        try {
            _aesCipher = new AESCipher(PROVIDER_BC,CipherTransformations.AES_GCM_NO_PADDING,128,_rsaCipher, getRsaKeyPair().getPrivateKey(), encryptedAesString,iv);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pairs one provider with one reusable Cipher and layers the conversions over it. Encryption
     * runs text, then charset bytes, then doFinal, then Base64; decryption runs the reverse.
     * Cipher objects keep their init state, so every operation re-initialises the cipher, and two
     * threads using one instance at once would share that state.
     */
    private class BaseCipher {
        private final Provider _provider;
        private final Cipher _baseCipher;

        public Cipher getSelfCipher() {
            return _baseCipher;
        }

        public BaseCipher(String providerName, String transformation) throws NoSuchAlgorithmException, NoSuchPaddingException {
            // Security.getProvider returns null when no provider of that name is installed, and
            // the result is passed on to CryptoUtils as is.
            _provider = Security.getProvider(providerName);
            _baseCipher = CryptoUtils.getNewCipherOrNull(transformation, _provider);
        }
        /**
         * Reads the IV a cipher chose and wraps it in an IvParameterSpec; for example,
         * encrypt-mode init of AES-GCM without parameters picks a random IV.
         */
        protected IvParameterSpec getIvParam(AlgorithmParameters ap) throws InvalidParameterSpecException {
            AlgorithmParameters params = ap;
            byte[] bs = null;
            if(params != null) {
                bs = params.getParameterSpec(IvParameterSpec.class).getIV();
            }
            return new IvParameterSpec(bs);
        }
        /**
         * Null when there is no cipher; otherwise whatever the provider reports, which may itself
         * be null for a mode that takes no IV.
         */
        public AlgorithmParameters getSelfCipherParameters() {
            return (getSelfCipher()!=null) ? getSelfCipher().getParameters() : null;
        }
        protected IvParameterSpec getSelfIvParams() throws InvalidParameterSpecException {
            return getIvParam(getSelfCipherParameters());
        }
        /**
         * Initialises the cipher for encryption with only the key, so a mode that needs an IV lets
         * the provider generate one, and that IV must be read back through getSelfIvParams before
         * the next init. RSA output is as long as the modulus: with a 2048-bit key even a 3-byte
         * input yields 256 bytes.
         */
        public byte[] encryptBytes(Cipher cipher, byte[]rawBytes,Key encryptionKey )
                throws
                InvalidKeyException,
                UnsupportedEncodingException,
                BadPaddingException,
                IllegalBlockSizeException {
            byte[] doFinalBytes;
            if (isStrictDebugEnabled())
            getRootLogger().debug("... CIPHER INITIALIZE MODE FOR ENCRYPT...");
            cipher.init(Cipher.ENCRYPT_MODE, encryptionKey);
            if (isStrictDebugEnabled())
            getRootLogger().debug("... CIPHER DOING FINAL WITH: {} BYTES...", rawBytes != null ? rawBytes.length : "null");
            doFinalBytes= cipher.doFinal(rawBytes);
            if (isStrictDebugEnabled())
            getRootLogger().debug("... CIPHER FINAL ENCRYPTED BYTES {} ", doFinalBytes != null ? doFinalBytes.length : "null");
            return doFinalBytes;
        }

        /**
         * Base64.DEFAULT adds padding and line breaks, and decoding in this class uses the same
         * flag, which accepts them. For example, 256 ciphertext bytes become 344 Base64 characters
         * before line breaks.
         */
        public String encryptedBytesToEncodedBase64String(byte[] encryptedBytes) {
            if (isStrictDebugEnabled())
                getRootLogger().debug("... CIPHER  WE HAVE: {} BYTES, AND WILL BASE ENCODE TO STRING...", encryptedBytes != null ? encryptedBytes.length : "null");
            String encryptedString = Base64.encodeToString(encryptedBytes, Base64.DEFAULT);
            int i = encryptedString != null ? encryptedString.length() : -1;
            if (isStrictDebugEnabled())
                getRootLogger().debug("... CIPHER AFTER ENCODE WE HAVE STRING WITH SIZE: {} BYTES!", i);
            return encryptedString;
        }

        /**
         * Example: "abc" in UTF-8 gives 3 bytes, RSA with a 2048-bit key turns them into 256, and
         * Base64 turns those into 344 characters plus line breaks.
         */
        public String encryptStringToBaseEncodedString(Cipher cipher, Key encryptionKey, String textToEncrypt, String textEncoding)
                throws
                InvalidKeyException,
                UnsupportedEncodingException,
                BadPaddingException,
                IllegalBlockSizeException {
            if (isStrictDebugEnabled())
            getRootLogger().info("... CIPHER GETTING BYTES FROM STRING FOR {} ENCODING...", textEncoding);
            byte[] encode = textToEncrypt.getBytes(textEncoding);
            if (isStrictDebugEnabled())
            getRootLogger().info("... CIPHER ENCRYPTING STRING BYTES...");
            byte[] bytes = encryptBytes(cipher,encode, encryptionKey);
            if (isStrictDebugEnabled())
            getRootLogger().info("... CIPHER CREATING BASE64 ENCODED STRING FROM ENCRYPTED BYTES...");
            return encryptedBytesToEncodedBase64String(bytes);
         }

        /**
         * Inverse of encryptStringToBaseEncodedString. aps carries the IV for AES-GCM and may be
         * null for RSA, and finalEncoding has to match the charset used at encryption.
         */
        public String decryptBaseEncodedStringToString(Cipher cipher, Key decryptionKey, String base64EncryptedString,
                                                             String finalEncoding, AlgorithmParameterSpec aps)
                throws
                IllegalBlockSizeException,
                BadPaddingException,
                InvalidKeyException,
                UnsupportedEncodingException,
                InvalidAlgorithmParameterException {
            byte[] decryptBaseEncodedStringToBytes = decryptBaseEncodedStringToBytes(cipher, decryptionKey, base64EncryptedString, aps);
            if (isStrictDebugEnabled())
                getRootLogger().debug("... PS CREATING STRING FROM DECODED BYTES: {} ...", decryptBaseEncodedStringToBytes != null ? decryptBaseEncodedStringToBytes.length : "null");
            String finalStringFromDecryptedBytes = createStringFromBytesForEncoding(decryptBaseEncodedStringToBytes, finalEncoding);
             return finalStringFromDecryptedBytes;
        }

        /**
         * Returns the raw plaintext bytes rather than text, which is the form key material needs.
         */
        public  byte[] decryptBaseEncodedStringToBytes(Cipher cipher, Key decryptionKey, String base64EncryptedString, AlgorithmParameterSpec aps)
                throws
                IllegalBlockSizeException,
                BadPaddingException,
                InvalidKeyException,
                UnsupportedEncodingException,
                InvalidAlgorithmParameterException {
            if (isStrictDebugEnabled())
            getRootLogger()
                    .debug("... PS GETTING BYTES FROM BASE64 ENCODED STRING SIZE: {} ...", base64EncryptedString != null ? base64EncryptedString.length() : "null");
            byte[] encryptedBytes = Base64.decode(base64EncryptedString, Base64.DEFAULT);
            if (isStrictDebugEnabled())
            getRootLogger().debug("... PS DOING FINAL DECRYPT ON BYTES: {} ...", encryptedBytes != null ? encryptedBytes.length : "null");
            byte[] decryptedEncodedBase64StringBytes = decryptBytes(cipher,encryptedBytes,
                    decryptionKey, aps);
            return decryptedEncodedBase64StringBytes;
        }
        /**
         * Unlike encryptBytes, init passes the parameter spec, since decryption cannot pick its
         * own IV. A wrong key, a wrong IV or altered GCM data shows up as an exception from
         * doFinal, typically a BadPaddingException.
         */
        public byte[] decryptBytes(Cipher cipher, byte[] baseEncoded64EncryptedBytes, Key decryptionKey, AlgorithmParameterSpec aps)
                throws
                InvalidKeyException,
                BadPaddingException,
                IllegalBlockSizeException,
                UnsupportedEncodingException,
                InvalidAlgorithmParameterException {
            if (isStrictDebugEnabled())
            getRootLogger().debug("... PS INITIALIZING DECRYPT MODE...");
            cipher.init(Cipher.DECRYPT_MODE, decryptionKey, aps);
            if (isStrictDebugEnabled())
            getRootLogger().debug("... PS DOING FINAL ON BASE64 DECODED BYTES: {} ...", baseEncoded64EncryptedBytes != null ? baseEncoded64EncryptedBytes.length : "null");
            byte[] decryptedFinalBytes = cipher.doFinal(baseEncoded64EncryptedBytes);
            if (isStrictDebugEnabled())
            getRootLogger().debug("... PS FINAL DECRYPTED BYTES", decryptedFinalBytes != null ? decryptedFinalBytes.length : "null");
            return decryptedFinalBytes;
        }

        /**
         * Throws UnsupportedEncodingException for an unknown charset name.
         */
        public String createStringFromBytesForEncoding(byte[] decryptedEncodedBase64StringBytes, String finalEncoding) throws UnsupportedEncodingException {
            return new String(decryptedEncodedBase64StringBytes, finalEncoding);
        }

        /**
         * Four-argument form that decrypts with this object's own cipher and the given parameters.
         * The three- and two-argument overloads below pass null parameters and differ only in
         * returning text or raw bytes.
         */
        public String decryptBase64String(String base64EncryptedString, Key decryptionKey, String finalEncoding, AlgorithmParameterSpec aps)
                throws
                InvalidKeyException,
                BadPaddingException,
                IllegalBlockSizeException,
                UnsupportedEncodingException,
                InvalidAlgorithmParameterException {
            return decryptBaseEncodedStringToString(getSelfCipher(), decryptionKey, base64EncryptedString, finalEncoding, aps);
        }

        public String encryptToBase64String(String rawText, Key encryptionKey, String encoding)
                throws
                InvalidKeyException,
                UnsupportedEncodingException,
                BadPaddingException,
                IllegalBlockSizeException {
            return encryptStringToBaseEncodedString(getSelfCipher(), encryptionKey, rawText, encoding);
        }

        public String decryptBase64String(String base64EncryptedString, Key decryptionKey, String finalEncoding)
                throws
                InvalidKeyException,
                BadPaddingException,
                IllegalBlockSizeException,
                UnsupportedEncodingException,
                InvalidAlgorithmParameterException {
            return decryptBaseEncodedStringToString(getSelfCipher(), decryptionKey, base64EncryptedString, finalEncoding, null);
         }

        /**
         * AESCipher uses this form to recover the raw AES key bytes from their RSA-encrypted
         * Base64 string.
         */
        public byte[] decryptBase64String(String base64EncryptedString, Key decryptionKey)
                throws
                InvalidKeyException,
                BadPaddingException,
                IllegalBlockSizeException,
                UnsupportedEncodingException,
                InvalidAlgorithmParameterException {
            return decryptBaseEncodedStringToBytes(getSelfCipher(), decryptionKey, base64EncryptedString, null);
        }
        /**
         * encrypt bytes with this cipher
         */
        public byte[] encryptBytesWithSelfCipher(byte[] bytesToEncrypt, Key encryptionKey)
                throws IllegalBlockSizeException, BadPaddingException, InvalidKeyException, UnsupportedEncodingException {
            return encryptBytes(getSelfCipher(),bytesToEncrypt, encryptionKey);
        }
        /**
         * encrypt bytes with this cipher and a given encoding
         */
        public String getEncryptedStringFromBytesWithSelfCipher(byte[] bytesToEncrypt, Key encryptionKey, String finalStringEncoding) throws IllegalBlockSizeException, BadPaddingException, InvalidKeyException, UnsupportedEncodingException {
            // The encrypted bytes become a String through the charset, not through Base64;
            // getEncryptedAES reaches this path via getStringRSAEncryptedSessionKeyAES.
            byte[] encryptedBytes = encryptBytes(getSelfCipher(),bytesToEncrypt,encryptionKey);
            return createStringFromBytesForEncoding(encryptedBytes, finalStringEncoding);
        }
    }

    /**
     * Adds nothing to BaseCipher; it marks the cipher built for RSA, so that AESCipher can hold
     * one to unwrap its key.
     */
    private  class RSACipher extends  BaseCipher {

        public RSACipher(String providerName, String transformation) throws NoSuchAlgorithmException, NoSuchPaddingException {
            super(providerName, transformation);

        }
           }
    /**
     * AES cipher public methods
     */
    private class AESCipher extends BaseCipher {
        /**
         * Used by the chaining constructors and by generateNewAESKeySpec, which always asks its
         * KeyGenerator for this size.
         */
        private static final int KEY_SIZE = 128;
        private Key  _aesKey;
        /**
         * Set by the constructor and read only by generateNewAESKey.
         */
        private int _aesKeySize = KEY_SIZE;
        /**
         * IV used by decryptBaseEncodedStringWithIvToString; it comes from the constructor's iv
         * argument or is captured after encryptToBase64StringStoreIv.
         */
        private IvParameterSpec _ivParams;
        private RSACipher _rsaCipher;

        /**
         * First tries to recover the key from encryptedAesKey with the RSA cipher and private key.
         * A new key is generated only when that yields null, which happens when rsaCipher is null.
         * Decryption failures are not caught here and propagate out of the constructor.
         */
        public AESCipher(String providerName, String transformation, int aesKeySize,  RSACipher rsaCipher
                , PrivateKey privateKey,String encryptedAesKey,byte[] iv ) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, BadPaddingException, InvalidAlgorithmParameterException, IllegalBlockSizeException, UnsupportedEncodingException {
            super(providerName, transformation);
             _rsaCipher = rsaCipher;
            _aesKeySize = aesKeySize;
            boolean setKeyFrom = setKeyFrom(encryptedAesKey, privateKey, iv);
            if (!setKeyFrom) {
                getAesKey(true);
            }
        }

        /**
         * Chain: this form passes no RSA cipher, the next adds KEY_SIZE, and the four-argument
         * form supplies null key data and an empty IV. With a null RSA cipher, as here, the
         * seven-argument constructor finds no key to unwrap and generates one.
         */
        AESCipher(String providerName, String transformation) throws NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException, InvalidKeyException, UnsupportedEncodingException {
            this(providerName,transformation,null);
        }
        AESCipher(String providerName, String transformation, RSACipher rsaCipher) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException, BadPaddingException, InvalidAlgorithmParameterException, IllegalBlockSizeException, UnsupportedEncodingException {
            this(providerName, transformation, KEY_SIZE, rsaCipher);
        }

        public AESCipher(String providerName, String transformation,  int aesKeySize,RSACipher rsaCipher) throws NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException, InvalidKeyException, UnsupportedEncodingException {
            this(providerName,transformation, aesKeySize,rsaCipher, null,null,new byte[0]);
        }

        protected RSACipher getRSACipher() {
            return _rsaCipher;
        }

        public Key getAesKey() {
            return getAesKey(false);
        }

        /**
         * Generates a key only when generate is true and none is set. getAesKey() never generates,
         * so it returns null if construction produced no key. A failed generation is logged and
         * leaves the key null.
         */
        protected Key getAesKey(boolean generate) {
            if (_aesKey == null && generate) {
                try {
                    _aesKey = generateNewAESKeySpec();
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                    getRootLogger().error(e.getMessage());
                }
            }
            return _aesKey;
        }

        /**
         * The IV is stored even when no key was recovered; the return value tells the constructor
         * whether it must generate a key.
         */
        protected boolean setKeyFrom(String encryptedAesKey,
                                     PrivateKey decryptionKey,
                                     byte[] iv )
                throws IllegalBlockSizeException,
                BadPaddingException,
                InvalidAlgorithmParameterException,
                InvalidKeyException, UnsupportedEncodingException {
            _aesKey = newKeyFrom(encryptedAesKey, decryptionKey);
            setIvParameterSpec(new IvParameterSpec(iv));
            return _aesKey != null;
        }

        /**
         * Returns null without decrypting when there is no RSA cipher. Otherwise the two-argument
         * decryptBase64String yields the raw key bytes, which are wrapped in a SecretKeySpec whose
         * algorithm name is the RSA transformation constant.
         */
        public Key newKeyFrom(String encryptedAesKey, PrivateKey decryptionKey)
                throws IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException, InvalidKeyException, UnsupportedEncodingException {
            return (getRSACipher()!=null) ? new SecretKeySpec(getRSACipher().decryptBase64String(encryptedAesKey,
                    decryptionKey), CipherTransformations.RSA_PKCS1_PADDING) : null;
        }

        public void setIvParameterSpec(IvParameterSpec ivParameterSpec) {
            _ivParams = ivParameterSpec;
        }

        public IvParameterSpec getIvParameterSpec() {
            return _ivParams;
        }

        /**
         * Uses the configurable _aesKeySize with the default AES provider and default randomness;
         * for example, 128 gives a 16-byte key.
         */
        protected SecretKey generateNewAESKey()
                throws NoSuchAlgorithmException
        {
            KeyGenerator keyGen = KeyGenerator.getInstance("AES");
            keyGen.init(_aesKeySize);
            SecretKey sessionKey = keyGen.generateKey();
            return  sessionKey;
        }
        protected SecretKeySpec generateNewAESKeySpec() throws NoSuchAlgorithmException {
          // Delegates with a time-based seed string and asExSpec false, so the result is a plain
          // SecretKeySpec.
          return generateNewAESKeySpec("someRandom"+System.currentTimeMillis(),false);
        }
        protected SecretKeySpec generateNewAESKeySpec(String randomSeed) throws NoSuchAlgorithmException {
            return generateNewAESKeySpec(randomSeed,false);
        }
        /**
         * With asExSpec true, the key bytes, the name "AES" and the generated IV go into a
         * SecretKeyExtendedSpec; otherwise the IV is created but not kept. Any exception,
         * including one from a null cipher or seed, is logged and becomes a null return instead of
         * a thrown NoSuchAlgorithmException.
         */
        protected SecretKeySpec generateNewAESKeySpec(String randomSeed, boolean asExSpec) throws NoSuchAlgorithmException {
                SecretKeySpec spec;
                try {
                    // system-seeded generator; the given seed only supplements it
                    SecureRandom sr = new SecureRandom();
                    sr.setSeed(randomSeed.getBytes());
                    // The IV is one cipher block long, which is 16 bytes for AES.
                    byte[] iv = new byte[getSelfCipher().getBlockSize()];
                    sr.nextBytes(iv);
                    IvParameterSpec ivParams = new IvParameterSpec(iv);
                    KeyGenerator kg = KeyGenerator.getInstance("AES");
                    // Uses KEY_SIZE, not _aesKeySize, so this path always produces a 128-bit key
                    // of 16 bytes.
                    kg.init(KEY_SIZE, sr);
                    spec = (asExSpec) ? new SecretKeyExtendedSpec(kg.generateKey().getEncoded(), "AES", ivParams) : new SecretKeySpec(kg.generateKey().getEncoded(), "AES");
                } catch (Exception e) {
                    getRootLogger().error("AES secret key spec error");
                    spec = null;
                }
                return spec;
        }
       /**
        * Returns null when there is no RSA cipher or no key bytes.
        */
       protected String getStringRSAEncryptedSessionKeyAES(byte[] decryptedSessionKeyAES, PublicKey publicKey, String finalTextEncoding) throws InvalidKeyException, BadPaddingException, IllegalBlockSizeException, UnsupportedEncodingException, NoSuchAlgorithmException {
            // encode the same aes key to string with RSA cipher and given public key
            return (getRSACipher()!=null && decryptedSessionKeyAES != null) ? getRSACipher().getEncryptedStringFromBytesWithSelfCipher(decryptedSessionKeyAES, publicKey, finalTextEncoding) :  null;
        }

        /**
         * encrypt the encoded aes key with RSA and the given public key
         */
        public String getEncryptedAES(PublicKey publicKey)
                throws IllegalBlockSizeException,
                BadPaddingException,
                NoSuchAlgorithmException,
                InvalidKeyException,
                UnsupportedEncodingException {
            // A 128-bit key gives 16 bytes here, well under the 245-byte input limit of PKCS#1
            // v1.5 padding with the 2048-bit RSA key createKeyPair makes.
            byte[] encodedAES = (getAesKey() != null) ? getAesKey().getEncoded() : null;
            String encryptedBase64AesKey = getStringRSAEncryptedSessionKeyAES(encodedAES, publicKey,ENCODING);
             return encryptedBase64AesKey;
        }

        /**
         * The IV has to be captured right after encryption, because the cipher picked it during
         * init and the next init of the shared cipher replaces it. For
         * decryptBaseEncodedStringWithIvToString to succeed, encryptionKey must be the same key
         * that getAesKey returns.
         */
        public String encryptToBase64StringStoreIv(String rawText, Key encryptionKey, String encoding)
                throws
                InvalidKeyException,
                UnsupportedEncodingException,
                BadPaddingException,
                IllegalBlockSizeException,
                InvalidParameterSpecException {
            String s = encryptStringToBaseEncodedString(getSelfCipher(), encryptionKey, rawText, encoding);
            _ivParams = getSelfIvParams();
            return s;
        }

        /**
         * Uses the stored key and IV, so it matches only the most recent
         * encryptToBase64StringStoreIv or the IV given at construction.
         */
        public String decryptBaseEncodedStringWithIvToString(String base64EncryptedString, String finalEncoding)
                throws
                IllegalBlockSizeException,
                BadPaddingException,
                InvalidKeyException,
                UnsupportedEncodingException,
                InvalidAlgorithmParameterException {
            return decryptBase64String(base64EncryptedString,getAesKey(), finalEncoding, getIvParameterSpec());
        }
    }

    /**
     * Passes a null context and a null factory on to KeyPairStorage.
     */
    public PasswordStorage() {
        this((Context)null,(StateControlFactory)null);
    }
  /**
   * Replaces the key-pair storage with one built from the given keys, and the earlier storage is
   * dropped.
   */
  public void forPair(PrivateKey privateKey, PublicKey publicKey) {
         _keyPairStorage = from(privateKey,publicKey);
  }
    /**
     * Keeps only the public key, so this instance can encrypt with RSA, while decryptWithRSA hands
     * a null private key to the cipher.
     */
    public PasswordStorage(PublicKey publicKey) {
        this();
        _keyPairStorage= from(null,publicKey);
    }

    private KeyPairStorage from(PrivateKey privateKey, PublicKey publicKey) {
        return new KeyPairStorage(privateKey, publicKey);
    }

    /**
     * Always requests a 2048-bit pair from the BC provider and saves it. It returns the same
     * storage object that getRsaKeyPair exposes.
     */
    @Override
    public KeyPairStorage createKeyPair()
            throws
            NoSuchAlgorithmException,
            NoSuchProviderException,
            NotSerializableException {
            int keySize;
            KeyPairStorage rsaKeyPair = getRsaKeyPair();
            keySize = 2048;
            rsaKeyPair.createKeyPair(keySize,PROVIDER_BC);
            rsaKeyPair.saveKeyPair();
            return rsaKeyPair;
    }

    /**
     * The cipher is initialised with the public key before the block size is read, because for RSA
     * the size depends on the key; the init also leaves the shared cipher in encrypt mode. For a
     * 2048-bit key the modulus is 256 bytes, and PKCS#1 v1.5 padding allows at most 245 input
     * bytes.
     */
    public int getRSAInputBlockSize() throws InvalidKeyException {
        getRSACipher().getSelfCipher().init(Cipher.ENCRYPT_MODE, getRsaKeyPair().getPublicKey());
        return getRSACipher().getSelfCipher().getBlockSize();
    }
    @Override
    public String encryptWithRSA(String rawString)  throws GeneralSecurityException, UnsupportedEncodingException {
            PublicKey publicKey = null;
            if(isStrictDebugEnabled())
            getRootLogger().debug("PS GETTING KEYPAIR TO ENCRYPT...");
            KeyPairStorage rsaKeyPair = getRsaKeyPair();
            if(rsaKeyPair != null) {
                publicKey = rsaKeyPair.getPublicKey();
            }

            if(isStrictDebugEnabled())
            getRootLogger().debug("... PS USING PUBLIC KEY FORMAT: {} TO ENCRYPT...", publicKey != null ? publicKey.getFormat() : "null");
            String encrypt = getRSACipher().encryptToBase64String(rawString, publicKey, ENCODING);
            return encrypt;

    }
    @Override
    public String decryptWithRSA(String cipherString)  throws GeneralSecurityException, UnsupportedEncodingException {
        PrivateKey privateKey = null;
        if(isStrictDebugEnabled())
        getRootLogger().debug("PS GETTING KEYPAIR TO DECRYPT...");
        KeyPairStorage rsaKeyPair = getRsaKeyPair();
        if(rsaKeyPair != null) {
            privateKey = rsaKeyPair.getPrivateKey();
        }
        if(isStrictDebugEnabled())
        getRootLogger().debug("... PS USING PRIVATE KEY FORMAT: {} TO DECRYPT...", privateKey != null ? privateKey.getFormat() : "null");
        String decrypt = getRSACipher().decryptBase64String(cipherString,privateKey,ENCODING);
        int i = decrypt!=null?decrypt.length():-1;
        if(isStrictDebugEnabled())
        getRootLogger().debug("... PS AFTER DECRYPT WE HAVE STRING WITH SIZE: {} BYTES!",i);
        return decrypt;
    }

    @Override
    public boolean isInitialized() {
        return true;
    }

}
