/*
 * Holds the country, region, place and optional distance fields of a user's address and derives
 * two forms from them. The constructor reads the field values once, turning any missing field into
 * ByteSymbols.EMPTY, and builds the LocationInfo returned by getAddress; the region text goes
 * through Region.parse. getQuery rereads the fields and joins three pairs named kraj, wojewodztwo
 * and miejscowosc with ampersands, leaving the distance out. No setters are shown, so both forms
 * reflect the fields given at construction.
 */
package pl.torvavik.projects.android.datezone.dao;

import java.io.UnsupportedEncodingException;

import pl.torvavik.base.common.constrains.constants.ByteSymbols;
import pl.torvavik.base.common.network.http.UtilsHttp;
import pl.torvavik.os.location.LocationInfo;
import pl.torvavik.os.location.UserAddressFields;

public class UserAddress implements UserAddressFields {
    /**
     * Built once in the constructor from the field values as they were at that time.
     */
    private LocationInfo _address;

    @Override
    public LocationInfo getAddress() {
        return _address;
    }

    private UserField _distanceField;
    private UserField _regionField;
    private UserField _countryField;

    @Override
    public UserField getCountryField() {
        return _countryField;
    }

    @Override
    public UserField getPlaceField() {
        return _placeField;
    }

    @Override
    public UserField getRegionField() {
        return _regionField;
    }

    private UserField _placeField;

    public UserAddress(UserField countryField, UserField regionField, UserField placeField) {
        // Three-field form; the distance field stays null and contributes ByteSymbols.EMPTY to the
        // address.
        this(countryField, regionField, placeField, null);
    }

    public UserAddress(UserField countryField, UserField regionField, UserField placeField, UserField distanceField) {
        this._countryField = countryField;
        this._regionField = regionField;
        this._placeField = placeField;
        this._distanceField = distanceField;
        final String country = getValueOrEmpty(countryField);
        final String region = getValueOrEmpty(regionField);
        final String place = getValueOrEmpty(placeField);
        final String distance = getValueOrEmpty(distanceField);
        _address = new Address(country, Region.parse(region), place, distance);
    }


    private String getValueOrEmpty(UserField field) {
        // A null field becomes ByteSymbols.EMPTY; a present field already maps a null value to the
        // same constant inside getFieldValue.
        return field != null ? field.getFieldValue() : ByteSymbols.EMPTY;
    }

    public String getQuery(boolean useIdForWojewodztwo, boolean useUnderscore) throws UnsupportedEncodingException {
        StringBuilder querySb = new StringBuilder();
        querySb.append(UtilsHttp.getPair("kraj", getValueOrEmpty(getCountryField()), useUnderscore));
        querySb.append(ByteSymbols.AMPERSAND_STRING);
        // With useIdForWojewodztwo set, the region's additional value is sent instead of its plain
        // value.
        querySb.append(UtilsHttp.getPair("wojewodztwo", getValueOtherField(getRegionField(), useIdForWojewodztwo), useUnderscore));
        querySb.append(ByteSymbols.AMPERSAND_STRING);
        querySb.append(UtilsHttp.getPair("miejscowosc", getValueOrEmpty(getPlaceField()), useUnderscore));
        return querySb.toString();
    }

    private String getValueOtherField(UserField field, boolean useAdditionalVal) {
        String result;
        // The additional value is used only when the field exists and the flag is set; otherwise
        // this falls back to the plain value, so a null region gives ByteSymbols.EMPTY even when
        // the flag is true.
        if (field != null && useAdditionalVal) {
            result = field.getAddValue();
        } else result = getValueOrEmpty(field);
        return result;
    }

    @Override
    public UserField getDistanceField() {
        return _distanceField;
    }

    @Override
    public boolean hasCountryField() {
        // Presence means a field object was supplied, even if its value is empty.
        return getCountryField() != null;
    }

    @Override
    public boolean hasRegionField() {
        return getRegionField() != null;
    }

    @Override
    public boolean hasPlaceField() {
        return getPlaceField() != null;
    }

    @Override
    public boolean hasDistanceField() {
        return getDistanceField() != null;
    }
}
