/*
 * Answers location questions for the app: whether the secure mock-location setting is on, and,
 * through MockLocationUtils, whether the app holds a location permission or any one of them.
 */
package pl.torvavik.base.android.location;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import pl.torvavik.base.android.providers.b.MockLocationUtils;

public class LocationPermissions{

    /**
     * True only when the ALLOW_MOCK_LOCATION setting is set and not "0".
     */
    public static boolean isMockLocationEnabled(Context context) {
        ContentResolver resolver = context.getContentResolver();
        // When the setting is absent, getString returns null, and that counts as disabled.
        String allowMockLocation = Settings.Secure.getString(resolver, Settings.Secure.ALLOW_MOCK_LOCATION);
        return allowMockLocation != null && !allowMockLocation.equals("0");
    }

    public static boolean hasLocationPermission(Context context){
        return MockLocationUtils.checkHoldsLocationPermission(context);
    }

    public static boolean hasAnyLocationPermission(Context context){
        return MockLocationUtils.checkHoldsAnyLocationPermission(context);
    }
 
}
