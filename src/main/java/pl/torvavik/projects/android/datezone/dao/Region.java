package pl.torvavik.projects.android.datezone.dao;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

import pl.torvavik.base.common.constrains.constants.ByteSymbols;

/**
 * A region (province) of a country as the site lists it: its id, its name and, once fetched, the
 * places in it. Regions are equal when their ids are; the hint region ("any region") has the id
 * NO_REGION_ID.
 */
public class Region implements Parcelable {

    public static final int NO_REGION_ID = -1;

    /**
     * Shared hint entries, like Country's hints.
     */
    public static final Region HINT_REGION_EN = new Region(NO_REGION_ID, "Any", null);

    public static final Region HINT_REGION_PL = new Region(NO_REGION_ID, "Dowolny", null);

    private final int _regionId;
    private final String _regionName;
    private String[] _regionPlaces;

    public Region(int regionId, String regionName, String[] regionPlaces) {
        _regionId = regionId;
        _regionName = regionName;
        setRegionPlaces(regionPlaces);
    }

    protected Region(Parcel in) {
        _regionId = in.readInt();
        _regionName = in.readString();
        setRegionPlaces(in.createStringArray());
    }

    /**
     * get default region (the hint) for given language
     *
     * @param inLang language
     * @return "Dowolny" for "pl", "Any" for any other language
     */
    public static Region getDefault(String inLang) {
        switch (inLang != null ? inLang.toLowerCase() : ByteSymbols.EMPTY) {
            case "pl":
                return HINT_REGION_PL;
            default:
                return HINT_REGION_EN;
        }
    }

    /**
     * @return the region of the country with the given id, or the default region when the
     * country has none with that id
     */
    public static Region getRegionById(Country country, int regionId) {
        if (country != null) {
            for (Map.Entry<String, Region> entry : country.getRegions().entrySet()) {
                Region region = entry.getValue();
                if (region != null && region.getRegionId() == regionId) {
                    return region;
                }
            }
        }
        return getDefault(null);
    }

    /**
     * @return the region id in the text, or NO_REGION_ID for no text or text that is not a number
     */
    public static int parse(String regionId) {
        if (regionId == null || regionId.trim().isEmpty()) {
            return NO_REGION_ID;
        }
        try {
            return Integer.parseInt(regionId.trim());
        } catch (NumberFormatException nfx) {
            return NO_REGION_ID;
        }
    }

    public int getRegionId() {
        return _regionId;
    }

    /**
     * @return the id as the site's forms take it, empty for no region
     */
    public String getRegionIdAsString() {
        return _regionId != NO_REGION_ID ? String.valueOf(_regionId) : ByteSymbols.EMPTY;
    }

    public String getRegionName() {
        return _regionName;
    }

    /**
     * @return the places of the region, empty until they are fetched
     */
    public String[] getRegionPlaces() {
        return _regionPlaces;
    }

    public void setRegionPlaces(String[] regionPlaces) {
        _regionPlaces = regionPlaces != null ? regionPlaces : new String[0];
    }

    /**
     * @return true when the places of the region are known
     */
    public boolean hasRegions() {
        return _regionPlaces.length > 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Region)) return false;
        return _regionId == ((Region) o)._regionId;
    }

    @Override
    public int hashCode() {
        return _regionId;
    }

    @Override
    public String toString() {
        return _regionName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(_regionId);
        dest.writeString(_regionName);
        dest.writeStringArray(_regionPlaces);
    }

    public static final Parcelable.Creator<Region> CREATOR = new Parcelable.Creator<Region>() {
        @Override
        public Region createFromParcel(Parcel source) {
            return new Region(source);
        }

        @Override
        public Region[] newArray(int size) {
            return new Region[size];
        }
    };
}
