/*
 * Abstract location listener tied to one user and the provider name it was registered for. Each
 * fix is handed to an executor obtained from PoolApp for the context, and processing and filtering
 * happen there. Fixes that are null, have no accuracy, or report accuracy worse than MIN_ACCURACY
 * are dropped. Surviving fixes go to the subclass through reportLocation. isWorseAs lets callers
 * decide whether another provider should replace the registered one.
 */
package pl.torvavik.monitoring.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import ch.qos.logback.classic.Logger;

import pl.torvavik.base.android.applications.PoolApp;
import pl.torvavik.base.common.constrains.constants.ByteSymbols;
import pl.torvavik.base.common.logging.core.RootLogger;
import pl.torvavik.os.client.User2;

/**
 * Location listener for user
 */
public abstract class UserLocationListener implements LocationListener {

    /**
     * A null value means no provider is registered, which isWorseAs treats as replaceable by any
     * provider.
     */
    private String _registeredProvider;
    /**
     * Accuracy limit in meters. A fix with accuracy 150 passes, 250 is dropped, and exactly 200
     * passes because the check is strictly greater-than.
     */
    public static final float MIN_ACCURACY = 200.0f;
    private final User2 _currentUser;
    private Context _context;

    /**
     * get logger
     *
     * @return current log
     */
    private static Logger getRootLogger() {
        return RootLogger.get().getRootLogger();
    }

    public UserLocationListener(Context context, User2 currentUser, String registeredProvider) {
        _context = context;
        _currentUser = currentUser;
        _registeredProvider = registeredProvider;
    }

    @Override
    public void onLocationChanged(final Location location) {
        // The null, accuracy and limit checks run inside the submitted task, not on the thread
        // that delivered the fix.
        PoolApp.pEx(_context).execute(new Runnable() {
            @Override
            public void run() {
                getRootLogger().info("UserLocationListener (ULL) received user location update processing...");
                if (location == null) {
                    getRootLogger().warn("...ULL received location null dropping!");
                } else if (!location.hasAccuracy()) {
                    getRootLogger().warn("...ULL received location has no accuracy dropping!");
                } else if (location.getAccuracy() > MIN_ACCURACY) {
                    getRootLogger().debug("...ULL received location has not filled accuracy condition {}  dropping!",
                            String.valueOf(location.getAccuracy() + ByteSymbols.GREATER_THAN_STRING + MIN_ACCURACY));
                } else {
                    getRootLogger().debug("...ULL passing processed received location: {} !", location.toString());
                    // Only fixes with known accuracy within the limit reach here; the stored user
                    // is passed as is, even if null.
                    reportLocation(_currentUser, location);
                }
            }
        });

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    /**
     * Subclass hook receiving each accepted fix together with the listener's user.
     */
    protected abstract void reportLocation(User2 user, Location location);

    /**
     * get registered Provider
     *
     * @return registered provider name
     */
    public String getRegisteredProvider() {
        return _registeredProvider;
    }

    /**
     * Returns true when no provider is registered, or when the registered one is network and
     * newProvider is GPS. For example, network then gps gives true, while gps then network gives
     * false. newProvider must be non-null whenever network is registered.
     */
    public boolean isWorseAs(String newProvider) {
        return ((getRegisteredProvider() == null)
                || (getRegisteredProvider().equals(LocationManager.NETWORK_PROVIDER) && newProvider.equals(
                LocationManager.GPS_PROVIDER)));
    }
}
