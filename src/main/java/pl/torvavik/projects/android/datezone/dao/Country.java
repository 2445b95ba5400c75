/*
 * Holds a country's code, display name and an insertion-ordered, indexed map of regions, and
 * carries them across Android Parcels. writeToParcel writes the code, the name, the region count
 * and then each key/region pair, and the Parcel constructor reads them back in exactly that order,
 * so the two must change together. The region map can be null after the no-argument constructor;
 * getRegions creates it on demand, and the parcel writer goes through getRegions first. getDefault
 * hands out one shared hint country per language.
 */
package pl.torvavik.projects.android.datezone.dao;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

import pl.torvavik.base.common.constrains.constants.ByteSymbols;
import pl.torvavik.base.common.collections2.IndexedLinkedHashMap;

public class Country implements Parcelable {
    private String _countryCode;

    private String _countryName;

    private IndexedLinkedHashMap<String, Region> _regionsMap;

    public Country(
            String countryCode,
            String countryName,
            Map<String, Region> regionsMap) {
        _countryCode = countryCode;
        _countryName = countryName;
        // The given map is copied into a new indexed map, and null becomes an empty map, so this
        // constructor never leaves the regions null.
        _regionsMap = regionsMap != null
                ? new IndexedLinkedHashMap<>(regionsMap)
                : new IndexedLinkedHashMap<>();
    }

    public Country() {
        _countryCode = "";
        _countryName = "";
        // Left null here; getRegions creates an empty map on first access.
        _regionsMap = null;
    }

    public static final int POSITION_INVALID = -1;

    /**
     * Shared hint instance with an empty code and no regions, returned by getDefault for every
     * language except Polish.
     */
    public static final Country HINT_COUNTRY_EN = new Country("", "Any", null);

    public static final Country HINT_COUNTRY_PL = new Country("", "Dowolny", null);


    /**
     * get default country for given language
     *
     * @param inLang language
     * @return default country
     */
    public static Country getDefault(String inLang) {
        // The match ignores case, so "PL" returns the Polish hint. Null, "en" and any other value
        // such as "de" fall into the default branch, which shares the English result.
        switch (inLang != null ? inLang.toLowerCase() : ByteSymbols.EMPTY) {
            case "pl":
                return HINT_COUNTRY_PL;
            default:
            case "en":
                return HINT_COUNTRY_EN;
        }
    }

    /**
     * get country code
     *
     * @return country code
     */
    public String getCountryCode() {
        return _countryCode;
    }

    /**
     * set country code
     *
     * @param countryCode country code
     */
    public void setCountryCode(String countryCode) {
        this._countryCode = countryCode;
    }

    /**
     * get country name
     *
     * @return country name
     */
    public String getCountryName() {
        return _countryName;
    }

    /**
     * set country name
     *
     * @param countryName country name
     */
    public void setCountryName(String countryName) {
        this._countryName = countryName;
    }

    /**
     * get a indexed map of regions in country
     *
     * @return regions map
     */
    public IndexedLinkedHashMap<String, Region> getRegions() {
        // Lazy creation keeps callers and writeToParcel from ever seeing a null map.
        if (_regionsMap == null)
            _regionsMap = new IndexedLinkedHashMap<>();
        return _regionsMap;
    }

    /**
     * set the regions of this country
     *
     * @param regionMap map of regions
     */
    public void setRegions(Map<String, Region> regionMap) {
        this._regionsMap = new IndexedLinkedHashMap<>(regionMap);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_countryCode);
        dest.writeString(_countryName);
        // Calling getRegions before the loop makes sure _regionsMap exists. The count goes first
        // so the reader knows how many key/region pairs follow.
        int sz = getRegions().size();
        dest.writeInt(sz);
        for (Map.Entry<String, Region> entry : _regionsMap.entrySet()) {
            String regionKey = entry.getKey();
            Region region = entry.getValue();
            dest.writeString(regionKey);
            // Paired with readParcelable in the Parcel constructor, which needs Region's class
            // loader to rebuild each value.
            dest.writeParcelable(region, flags);
        }
    }

    public static final Parcelable.Creator<Country> CREATOR = new Parcelable.Creator<Country>() {

        @Override
        public Country createFromParcel(Parcel source) {
            return new Country(source);
        }

        @Override
        public Country[] newArray(int size) {
            return new Country[size];
        }

    };

    public Country(Parcel parcel) {
        // The map is created before reading so entries can be added. The reads mirror
        // writeToParcel field by field.
        _regionsMap = new IndexedLinkedHashMap<>();
        _countryCode = parcel.readString();
        _countryName = parcel.readString();
        int length = parcel.readInt();
        for (int i = 0; i < length; ++i) {
            String key = parcel.readString();
            Region countryRegion = parcel.readParcelable(Region.class.getClassLoader());
            _regionsMap.put(key, countryRegion);
        }
    }
}
