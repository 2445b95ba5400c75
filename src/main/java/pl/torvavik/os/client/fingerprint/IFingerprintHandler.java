package pl.torvavik.os.client.fingerprint;

import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

/**
 * Runs a fingerprint authentication and reports what the device supports.
 */
public interface IFingerprintHandler {

    CancellationSignal getCancellationSignal();

    boolean hasCancellationSignal();

    /**
     * Starts authentication with the callbacks set by {@link #setAuthCallbacks}.
     *
     * @return this handler
     */
    IFingerprintHandler startAuth();

    IFingerprintHandler setAuthCallbacks(FingerprintManager.AuthenticationCallback cb);

    boolean isOsSupported();

    boolean isHardwareDetected();

    boolean hasPermission();

    boolean hasEnrolledFingerprint();

    boolean isKeyguardEnabled();
}
