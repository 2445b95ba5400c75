/*
 * Watches the network and GPS location providers being turned on or off for one user, and ignores
 * the location fixes themselves. register() subscribes this listener to whichever of the two
 * providers the device reports. Each enable or disable event is then handled in one of two ways.
 * While the user's session is logged in, the callback decides whether a switch is needed and, if
 * so, performs it with the stored context and user. Otherwise the watcher unsubscribes itself, so
 * events stop once the session ends.
 */
package pl.torvavik.monitoring.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.List;

import pl.torvavik.base.android.providers.b.MockLocationUtils;
import pl.torvavik.os.client.User2;

/**
 * Class used when provider status has changed
 * simple location request
 */
public class LocationProviderWatcher implements LocationListener {
    /**
     * Minimum distance in meters between updates, passed to each requestLocationUpdates call in
     * register().
     */
    private static final float MIN_DISTANCE_CHANGE = 10; //10 meters
    /**
     * Minimum interval in milliseconds (10 * 1000 = 10 s) between updates, used together with the
     * distance above.
     */
    private static final long MIN_TIME_CHANGE = 10 * 1000; //10 seconds
    private final IOnLocationProviderChanged _iOnLocationProviderChanged;

    /**
     * Get {@link LocationManager}
     *
     * @param context context
     * @return manager
     */
    private LocationManager getLocationManager(Context context) {
        // A null context yields a null manager, and every caller checks for null before use, so
        // nothing is registered or removed.
        return (context != null) ? ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)) : null;
    }

    /**
     * User location for user
     */
    private final User2 _currentUser;
    private final Context _context;

    /**
     * constructs provider
     *
     * @param context
     * @param currentUser
     * @param iol         user callback
     */
    public LocationProviderWatcher(Context context, User2 currentUser, IOnLocationProviderChanged iol) {
        _iOnLocationProviderChanged = iol;
        _currentUser = currentUser;
        _context = context;
    }

    @Override
    public void onLocationChanged(Location location) {
        //Nothing
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        //nothing
    }

    @Override
    public void onProviderEnabled(String provider) {
        User2 user = _currentUser;
        // The user must be present and logged in before the callback is consulted; a missing
        // callback makes the event a no-op.
        if (user != null && user.getSession().isLoggedIn()) {
            if (_iOnLocationProviderChanged != null &&
                    _iOnLocationProviderChanged.checkIfNeedSwitchProvider(provider, true)) {
                //---process updates
                _iOnLocationProviderChanged.switchProvider(_context, user, true);
            }
        } else {
            // With no logged-in user this listener removes its own updates, covering every
            // provider it was registered for.
            LocationManager manager = getLocationManager(_context);
            if (manager != null) {
                //---stop the listener
                manager.removeUpdates(this);
            }
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        User2 user = _currentUser;
        // Same gate as the enable handler, but checkIfNeedSwitchProvider is asked with enabled set
        // to false.
        if (user != null && user.getSession().isLoggedIn()) {
            if (_iOnLocationProviderChanged != null &&
                    _iOnLocationProviderChanged.checkIfNeedSwitchProvider(provider, false)) {
                //---process updates
                _iOnLocationProviderChanged.switchProvider(_context, user, true);
            }
        } else {
            LocationManager manager = getLocationManager(_context);
            if (manager != null) {
                //---stop the listener
                manager.removeUpdates(this);
            }
        }
    }

    /**
     * register in location system
     */
    public void register() {
        LocationManager manager = getLocationManager(_context);
        if (manager != null) {
            // Requesting updates without location permission throws SecurityException on Android,
            // so registration is skipped when the permission is not held.
            boolean holdsPermission = MockLocationUtils.checkHoldsLocationPermission(_context);
            if (holdsPermission) {
                //---request updates from the available providers---
                List<String> providers = manager.getAllProviders();
                if (providers != null && providers.size() > 0) {
                    // Each provider is requested separately with this same listener, so enable and
                    // disable events arrive for both.
                    if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
                        manager.requestLocationUpdates(
                                LocationManager.NETWORK_PROVIDER,
                                MIN_TIME_CHANGE,
                                MIN_DISTANCE_CHANGE, this);
                    }
                    if (providers.contains(LocationManager.GPS_PROVIDER)) {
                        manager.requestLocationUpdates(
                                LocationManager.GPS_PROVIDER,
                                MIN_TIME_CHANGE,
                                MIN_DISTANCE_CHANGE, this);
                    }
                }
            }
        }
    }
}
