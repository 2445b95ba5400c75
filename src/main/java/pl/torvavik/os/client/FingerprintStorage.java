package pl.torvavik.os.client;

import pl.torvavik.os.client.fingerprint.IFingerprintHandler;

/**
 * Key store whose keys are unlocked with the user's fingerprint.
 */
public interface FingerprintStorage {

    /**
     * @return the handler that runs fingerprint authentication, or null when not available
     */
    IFingerprintHandler getFingerprintHandler();

    /**
     * @return true when every fingerprint check passes (state 1)
     */
    boolean isFingerprintAuthenticationFullySupported();

    /**
     * Gets the fingerprint storage state: 1 when fully supported, 0 without a handler, -1 OS too
     * old, -2 missing permission, -3 no hardware, -4 no enrolled fingerprint.
     *
     * @return the state
     */
    int getFingerprintStorageState();
}
