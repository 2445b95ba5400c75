/*
 * Serializable location: region id as a number and a string, place, distance and country code.
 */
package pl.torvavik.os.location;

import java.io.Serializable;

public interface LocationInfo extends Serializable {
   int getRegionId();
   String getRegionIdAsString();
   String getPlaceDistance();
   String getPlace();
   String getCountryCode();
}
