package pl.torvavik.monitoring.location;

import android.location.Location;

import pl.torvavik.os.client.User2;

/**
 * Remote location listener
 */
public interface IOnRemoteLocation {
    /**
     * Is weak referant to know listener
     *
     * @return true if weak referant
     */
    boolean isWeakReferant();

    /**
     * on User location changed
     *
     * @param user     registered
     * @param location location
     */
    void onLocationChanged(User2 user, Location location);
}
