package pl.torvavik.os.settings;

import pl.torvavik.os.config.application.ApplicationInfo;
import pl.torvavik.os.device.DeviceInfo;

/**
 * Paired get and has methods. In AbstractSafeProvider, the has methods only check and never
 * create, while the get methods create on first use.
 */
@SuppressWarnings({"WeakerAccess", "unused", "UnusedReturnValue"})
public interface SafeProvider {

    /**
     * Get device.
     *
     * @return the device
     */
    DeviceInfo getDeviceSafe();

    /**
     * True if contains device.
     *
     * @return the boolean
     */
    boolean hasDevice();

    /**
     * Get iApp.
     *
     * @return the iApp
     */
    ApplicationInfo getApplicationSafe();

    /**
     * True if contains iApp.
     *
     * @return the boolean
     */
    boolean hasApplication();
}
