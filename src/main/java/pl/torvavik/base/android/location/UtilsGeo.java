package pl.torvavik.base.android.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Turns locations into place names.
 */
public class UtilsGeo {

    /**
     * Place name of a location and whether it could be found.
     */
    public static class GeoAddress {

        private final boolean _status;
        private final String _locality;

        public GeoAddress(boolean status, String locality) {
            _status = status;
            _locality = locality;
        }

        /**
         * @return true when a place was found for the location
         */
        public boolean getStatus() {
            return _status;
        }

        /**
         * @return the place name, empty when none was found
         */
        public String getLocality() {
            return _locality;
        }
    }

    /**
     * Finds the place of the location, as precisely as both sides allow: the town when both
     * allow reporting, only the country when one of them does, nothing when neither does.
     *
     * @param currentUserAllow the current user allows reporting the location
     * @param allow            the other user allows reporting the location
     */
    public static GeoAddress getAddress(Context context, Location where, boolean currentUserAllow, boolean allow) {
        if (context == null || where == null || (!currentUserAllow && !allow) || !Geocoder.isPresent()) {
            return new GeoAddress(false, "");
        }
        try {
            List<Address> addresses = new Geocoder(context, Locale.getDefault())
                    .getFromLocation(where.getLatitude(), where.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address address = addresses.get(0);
                String place;
                if (currentUserAllow && allow) {
                    place = address.getLocality() != null ? address.getLocality()
                            : address.getAdminArea() != null ? address.getAdminArea() : address.getCountryName();
                } else {
                    place = address.getCountryName();
                }
                if (place != null) {
                    return new GeoAddress(true, place);
                }
            }
        } catch (IOException | IllegalArgumentException e) {
            // no geocoder answer
        }
        return new GeoAddress(false, "");
    }
}
