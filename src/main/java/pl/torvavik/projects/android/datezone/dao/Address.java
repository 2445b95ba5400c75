/*
 * Holds a search or sign-up location and exposes it through LocationInfo. Any field may be null or
 * unset. Text getters substitute ByteSymbols.EMPTY for null, and the region getters report the
 * NO_REGION_ID sentinel as a number but as ByteSymbols.EMPTY in text.
 */
package pl.torvavik.projects.android.datezone.dao;

import pl.torvavik.base.common.constrains.constants.ByteSymbols;
import pl.torvavik.os.location.LocationInfo;

/**
 * A place to search around or to register with: country code, region id, place and distance
 * around it. Unset text fields read as empty, an unset region as Region.NO_REGION_ID.
 */
public class Address implements LocationInfo {

    private String _countryCode;
    /**
     * Starts at the sentinel, so an Address built with the no-argument constructor reports no
     * region rather than region zero.
     */
    private int _regionId = Region.NO_REGION_ID;
    private String _place;
    private String _placeDistance;

    public Address() {
    }

    /**
     * Stores the values as given, nulls included; only the getters replace missing values.
     */
    public Address(String countryCode, int regionId, String place, String placeDistance) {
        _countryCode = countryCode;
        _regionId = regionId;
        _place = place;
        _placeDistance = placeDistance;
    }

    @Override
    public int getRegionId() {
        return _regionId;
    }

    @Override
    public String getRegionIdAsString() {
        // Region 12 reads as "12". NO_REGION_ID reads as ByteSymbols.EMPTY, so the sentinel's own
        // number never appears as text.
        return _regionId != Region.NO_REGION_ID ? String.valueOf(_regionId) : ByteSymbols.EMPTY;
    }

    @Override
    public String getPlaceDistance() {
        return _placeDistance != null ? _placeDistance : ByteSymbols.EMPTY;
    }

    @Override
    public String getPlace() {
        return _place != null ? _place : ByteSymbols.EMPTY;
    }

    @Override
    public String getCountryCode() {
        return _countryCode != null ? _countryCode : ByteSymbols.EMPTY;
    }

    public void setCountryCode(String countryCode) {
        _countryCode = countryCode;
    }

    /**
     * Passing Region.NO_REGION_ID clears the region again.
     */
    public void setRegionId(int regionId) {
        _regionId = regionId;
    }

    public void setPlace(String place) {
        _place = place;
    }

    public void setPlaceDistance(String placeDistance) {
        _placeDistance = placeDistance;
    }
}
