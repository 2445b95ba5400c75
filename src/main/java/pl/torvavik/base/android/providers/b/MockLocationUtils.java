package pl.torvavik.base.android.providers.b;

import android.Manifest;
import android.content.Context;
import android.location.Location;

import pl.torvavik.base.android.utils.permissions.UtilsPermissions;
import pl.torvavik.base.common.utils.reflections.ReflectionsBase;

/**
 * Utils for mock locations.
 */
public class MockLocationUtils {
    /**
     * reported
     */
    public static final String PROVIDER_REPORTED = "reported";
    /**
     * generated
     */
    public static final String PROVIDER_GENERATED = "generated";

    /**
     * Name of the mask field in {@code Location}
     */
    private static final String MASK_FIELD_NAME = "mFieldsMask";

    /**
     * Value for mocked
     */
    private static final byte MOCK_FLAG_BIT = (1 << 4); /* 16 */

    /**
     * Test if location has been issued by a mocked provider.
     *
     * @param location the location
     * @return true if from mocked provider, false otherwise
     */
    public static boolean isFromMockProvider(Location location) {
        // Reads the location's private mask field by reflection; the value must be a Byte for the
        // cast to succeed.
        Byte mFieldsMask = (Byte) ReflectionsBase.get(location, MASK_FIELD_NAME);
        // A null mask counts as not mocked. Bit 4 decides: a mask of 19 gives 19 & 16 = 16, so
        // mocked, while 15 & 16 = 0, so not mocked.
        return mFieldsMask != null && (mFieldsMask & MOCK_FLAG_BIT) != 0;
    }

    /**
     * Test if location has been issued by a mocked provider.
     *
     * @param location the location
     * @return 1 if from mocked provider, 0 otherwise
     */
    public static int isFromMockProviderToInt(Location location) {
        return isFromMockProvider(location) ? 1 : 0;
    }

    /**
     * Check if application holds both
     * permissions ACCESS_FINE_LOCATION and ACCESS_COARSE_LOCATION
     *
     * @param context base context
     * @return true location permissions allowed
     */
    public static boolean checkHoldsLocationPermission(Context context) {
        return UtilsPermissions.hasAllPermissions(context, new String[]{
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
        });
    }

    /**
     * True when at least one of the two permissions is granted, unlike
     * checkHoldsLocationPermission, which needs both.
     */
    public static boolean checkHoldsAnyLocationPermission(Context context) {
        return UtilsPermissions.hasAnyPermission(context, new String[]{
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
        });
    }
}
