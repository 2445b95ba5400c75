package pl.torvavik.os.settings;

import pl.torvavik.os.config.application.ApplicationInfo;
import pl.torvavik.os.device.DeviceInfo;

/**
 * Caches one device and one application object and leaves their creation to subclasses.
 */
public abstract class AbstractSafeProvider implements SafeProvider {
    /* Variables */

    /**
     * The iApp.
     */
    private ApplicationInfo _iApp;
    /**
     * The device.
     */
    private DeviceInfo _iDevice;

    public AbstractSafeProvider() {
    }
    /* Methods */

    /**
     * Gets device.
     *
     * @return the device
     */
    @SuppressWarnings("WeakerAccess")

    public DeviceInfo getDeviceSafe() {
        // Built on the first call and then reused. If getNewDevice returns null, the next call
        // tries again.
        if (!hasDevice()) {
            // Passes this provider so the factory can reach the other objects it holds.
            _iDevice = getNewDevice(this);
        }
        return _iDevice;
    }

    /**
     * Has device.
     *
     * @return the boolean
     */
    public boolean hasDevice() {
        return _iDevice != null;
    }

    /**
     * Gets iApp.
     *
     * @return the iApp
     */
    @SuppressWarnings("WeakerAccess")
    public ApplicationInfo getApplicationSafe() {
        // Same lazy rule as getDeviceSafe: a null result from getNewApplication is retried on the
        // next call.
        if (!hasApplication()) {
            _iApp = getNewApplication(this);
        }
        return _iApp;
    }

    /**
     * Has iApp.
     *
     * @return the boolean
     */
    public boolean hasApplication() {
        return _iApp != null;
    }

    /**
     * Gets new iApp.
     *
     * @param safeProvider the safe provider
     * @return the new iApp
     */
    @SuppressWarnings("WeakerAccess")
    abstract protected ApplicationInfo getNewApplication(SafeProvider safeProvider);


    /**
     * Gets new device.
     *
     * @param safeProvider the safe provider
     * @return the new device
     */
    @SuppressWarnings("WeakerAccess")
    abstract protected DeviceInfo getNewDevice(SafeProvider safeProvider);
}
