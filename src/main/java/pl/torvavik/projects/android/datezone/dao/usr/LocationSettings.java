/*
 * Keeps a user's location, a flag for whether reporting it is permitted, and a substitute location
 * for when none is set. getSafeLocation returns the set location if there is one. Otherwise it
 * returns a stub built once from random coordinates and accuracy and then reused, so the result is
 * never null.
 */
package pl.torvavik.projects.android.datezone.dao.usr;

import android.location.Location;

import java.util.Random;

import pl.torvavik.projects.android.datezone.dao.basic.Container;
import pl.torvavik.projects.android.datezone.dao.basic.IContainer;

public abstract class LocationSettings<C extends IContainer<C>>
                                                        extends Container<C>
                                                        implements ILocation<C> {
    /**
     * Created by the first getStubLocation call and kept, so every later call returns the same
     * random point.
     */
    private Location _stubLocation;
    /**
     * Reporting counts as permitted until setReportingPermission changes it.
     */
    private boolean _reportPermitted = true;
    private Location _location;

    public LocationSettings(C owner) {
        super(owner);
    }

    @Override
    public boolean isReportPermitted() {
        return _reportPermitted;
    }

    @Override
    public void setReportingPermission(boolean isReportAllowed) {
        this._reportPermitted = isReportAllowed;
    }

    @Override
    public void setLocation(Location location) {
        _location = location;
    }

    @Override
    public Location getLocation() {
        return _location;
    }

    private boolean hasLocation() { return getLocation() != null; }

    @Override
    public Location getSafeLocation() {
        return hasLocation()? getLocation() : getStubLocation();
    }

    private Location generateStubLocation() {
        Location stub = new Location("generated");
        Random r = new Random();
        stub.setLongitude(getRandomLongitude(r));
        stub.setLatitude(getRandomLatitude(r));
        stub.setAccuracy(getRandomAccuracy());
        return stub;
    }

    private boolean hasStubLocation() {
        return _stubLocation != null;
    }

    public Location getStubLocation() {
        // Only the first call generates a stub; the assignment below caches it, so later calls
        // skip generation.
        Location location = hasStubLocation()? _stubLocation : generateStubLocation();
        _stubLocation = location;
        return location;
    }

    public static double getRandomLongitude(Random r) {
        // nextDouble lies in [0, 1), so 180 minus up to 360 gives a value above -180 and at most
        // 180. Latitude below works the same way with 90 and 180.
        return 180+(r.nextDouble()*(-360.0));
    }

    public static double getRandomLatitude(Random r) {
        return 90+(r.nextDouble()*(-180.0));
    }

    public static float getRandomAccuracy() {
        // With min 100 and max 5000, the truncated product plus min gives a whole number from 100
        // to 5099 metres.
        return (float)getRandomBetween(100,5000);
    }

    // returns a value from min up to min+max
    protected static int getRandomBetween(int min, int max) {
        return ((int) (Math.random() * max)) + min;
    }
}
