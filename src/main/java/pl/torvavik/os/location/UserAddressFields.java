/*
 * Exposes a user's address as region, place, country and distance fields, each with a has check
 * beside its getter, plus the combined LocationInfo.
 */
package pl.torvavik.os.location;

import java.io.Serializable;

import pl.torvavik.projects.android.datezone.dao.UserField;

@SuppressWarnings("ConstantConditions")
public interface UserAddressFields extends Serializable {
    public boolean hasRegionField();
    UserField getRegionField();

    boolean hasPlaceField();
    UserField getPlaceField();

    boolean hasCountryField();
    UserField getCountryField();

    boolean hasDistanceField();
    UserField getDistanceField();

    LocationInfo getAddress();
}
