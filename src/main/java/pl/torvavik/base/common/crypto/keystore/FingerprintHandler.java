/*
 * Wraps Android's FingerprintManager to report fingerprint readiness and to start an
 * authentication. The constructor stores the context, manager, cipher and public key. When a
 * manager is present, startAuth hands the manager and the stored crypto object to the two-argument
 * startAuth. That method checks the USE_FINGERPRINT permission, creates a fresh CancellationSignal
 * and calls authenticate with the callback that setAuthCallbacks stored.
 * FingerprintKeystore.getFingerprintStorageState reads the OS, permission, hardware and
 * enrolled-fingerprint checks in that order.
 */
package pl.torvavik.base.common.crypto.keystore;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.widget.Toast;

import java.security.InvalidKeyException;
import java.security.PublicKey;

import javax.crypto.Cipher;

import pl.torvavik.base.android.utils.permissions.UtilsPermissions;
import pl.torvavik.os.client.fingerprint.IFingerprintHandler;

/**
 * This is a lint annotation only and adds no runtime guard; the version test at runtime is
 * isOsSupported.
 */
@TargetApi(23)
public class FingerprintHandler implements IFingerprintHandler {

    /**
     * Returns the signal made by the latest permitted startAuth, or null if none has run yet.
     */
    @Override
    public CancellationSignal getCancellationSignal() {
        return _cancellationSignal;
    }

    @Override
    public boolean hasCancellationSignal() {
        return _cancellationSignal != null;
    }

    /**
     * Replaced on each permitted startAuth, so only the most recent authentication can be
     * cancelled through it.
     */
    private CancellationSignal _cancellationSignal;
    private FingerprintManager.CryptoObject _cryptoObject;
    private  final Cipher _cipher;
    private  final PublicKey _publicKey;
    private final Context _context;
    private final FingerprintManager _fingerprintManager;

    /**
     * Ready-made callback that only reports each outcome as a long toast; as an inner class it
     * uses the enclosing handler's _context, and on success it does not read the result.
     */
    public class AuthCalbacks extends FingerprintManager.AuthenticationCallback {

        @Override
        public void onAuthenticationError(int errMsgId, CharSequence errString) {
            Toast.makeText(_context,
                    "Authentication error\n" + errString,
                    Toast.LENGTH_LONG).show();
        }

        @Override
        public void onAuthenticationFailed() {
            Toast.makeText(_context,
                    "Authentication failed",
                    Toast.LENGTH_LONG).show();
        }

        @Override
        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
            Toast.makeText(_context,
                    "Authentication help\n" + helpString,
                    Toast.LENGTH_LONG).show();
        }

        @Override
        public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
            Toast.makeText(_context,
                    "Success!",
                    Toast.LENGTH_LONG).show();
        }

    }


    /**
     * Passes a null manager, cipher and key, so hasFingerprintManager is false and startAuth
     * starts nothing.
     */
    public FingerprintHandler(Context context) {
        this(context,null,null,null);
    }

    /**
     * Accepts any Cipher subtype; fm may be null, in which case startAuth returns without
     * authenticating.
     */
    public <C extends Cipher> FingerprintHandler(Context context,FingerprintManager fm, C cipher, PublicKey publicKey) {
        this._context = context ;
        this._fingerprintManager = fm;
        this._cipher = cipher;
        this._publicKey = publicKey;
    }

    @Override
    public IFingerprintHandler startAuth() {
        // Without a manager the call still returns this, so chained calls work in both cases.
        if(hasFingerprintManager()) {
             startAuth(
                     _fingerprintManager,
                     getCryptoObject()
             );
        }
        return this;
    }

    private FingerprintManager.CryptoObject getNewCryptoObject() {
        Cipher cipher = initCipher();
        FingerprintManager.CryptoObject cryptoObject = new FingerprintManager.CryptoObject(cipher);
        return  cryptoObject;
    }

    /**
     * Sets the cipher to encrypt mode with _publicKey; a rejected key is only printed, and the
     * cipher is returned unchanged.
     */
    private Cipher initCipher() {
        Cipher cipher = getCipher();
        if(cipher != null) {
            try {
                cipher.init(Cipher.ENCRYPT_MODE, _publicKey);
            } catch (InvalidKeyException e) {
                e.printStackTrace();
            }
        }
        return cipher;
    }

    private boolean hasFingerprintManager() {
        return _fingerprintManager != null;
    }

    private boolean hasCryptoObject() {
        return _cryptoObject != null;
    }

    @Override
    public boolean isOsSupported() {
        // The comparison includes API 23, where FingerprintManager first exists.
        return android.os.Build.VERSION.SDK_INT>=23;
    }

    @Override
    public boolean isHardwareDetected() {
        return _fingerprintManager.isHardwareDetected();
    }

    @Override
    public boolean hasPermission() {
        return UtilsPermissions.hasPermission(_context, Manifest.permission.USE_FINGERPRINT);
    }

    @Override
    public boolean hasEnrolledFingerprint() {
        return _fingerprintManager.hasEnrolledFingerprints();
    }

    @Override
    public boolean isKeyguardEnabled() {
        // isKeyguardSecure is true only when the device has a secure lock screen such as a PIN,
        // pattern or password.
        KeyguardManager keyguardManager = (KeyguardManager) _context.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguardManager.isKeyguardSecure();
    }

    public void startAuth(FingerprintManager manager, FingerprintManager.CryptoObject cryptoObject) {
        // Without the permission nothing happens and the previous cancellation signal stays in
        // place.
        if(hasPermission()) {
            // A cancelled CancellationSignal stays cancelled, so each authentication gets a new
            // one.
            this._cancellationSignal = new CancellationSignal();
            manager.authenticate(cryptoObject, getCancellationSignal(), 0, getAuthCallbacks(), null);
        }
    }

    public FingerprintManager.AuthenticationCallback getAuthCallbacks() {
        return _authCallbacks;
    }

    /**
     * Starts null and only setAuthCallbacks assigns it, so it must be set before startAuth for
     * results to reach the caller.
     */
    private FingerprintManager.AuthenticationCallback _authCallbacks;

    @Override
    public IFingerprintHandler setAuthCallbacks(FingerprintManager.AuthenticationCallback cb) {
        this._authCallbacks = cb;
        return this;
    }

    public Cipher getCipher() {
        return _cipher;
    }

    public FingerprintManager.CryptoObject getCryptoObject() {
        return _cryptoObject;
    }
}
