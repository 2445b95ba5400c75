/*
 * Holds the filter settings of a profile search and turns them into the string pieces that
 * subclasses assemble into search queries. Range fields start at the class bounds and flags start
 * off, and each AsString getter returns ByteSymbols.EMPTY while a value sits at its bound or is
 * off, so an unset filter adds nothing. The object travels either as a Parcel or by Java
 * serialization; for the Parcel, the Parcel constructor must read fields in exactly the order
 * writeToParcel writes them. The swap flag reverses the children preference whenever it is read.
 */
package pl.torvavik.projects.android.datezone.dao;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import pl.torvavik.base.common.constrains.constants.ByteSymbols;
import pl.torvavik.base.common.daos.gender.Gender;
import pl.torvavik.os.location.LocationInfo;

public abstract class SearchData
        implements Parcelable, Serializable {


    private static final String DISTANCE_ONLY_CITY = "0";
    private static final String CHILDREN_WANT = "1";
    private static final String CHILDREN_DONT_WANT = "2";

    public @interface SearchType {
        int BY_NAME = 0x01;
        int SIMPLE = 0x02;
        int ADVANCED = 0x03;
    }

    public boolean getSwap() {
        return _swap;
    }

    /**
     * Sort choice supplied from outside; getById maps a numeric choice to an instance, and
     * getSortString gives its text form.
     */
    public interface ISorted {
        ISorted getById(int sortBy);

        int ordinal();

        String getSortString();
    }

    private String _searchedGender, _whoSearchGender;
    private String _purpose, _preferenceId, _raceId, _zodiacId,
            _biustSize, _hairId, _alcoholId, _cigarettesId,
            _relationshipId, _childrenId, _nick, _weightId;
    /**
     * Source of the region, place, distance and country code getters, which all return
     * ByteSymbols.EMPTY while this is null.
     */
    private LocationInfo _address;
    private boolean _onlyWithPhotos, _onlyOnline, _onlyVerified, _onlyWithFilm, _strict;
    private String _searchUrl, _baseUrl;
    private ISorted _sortBy;
    private int _ageFrom, _ageTo, _heightFrom, _heightTo, _penisFrom, _penisTo;
    /**
     * Zero means no page is requested; it grows only through setPageToNext and is not written to
     * the Parcel.
     */
    private long _resultPage;

    public String getSearchUrl() {
        return _searchUrl;
    }

    public void setSearchUrl(String searchUrl) {
        this._searchUrl = searchUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this._baseUrl = baseUrl;
    }

    public String getBaseUrl() {
        return _baseUrl;
    }

    public LocationInfo getAddress() {
        return _address;
    }

    public void setAddress(LocationInfo address) {
        this._address = address;
    }

    /**
     * Packs the five flags in the fixed order photos, films, online, verified, strict; setBooleans
     * and the Parcel round trip depend on this order.
     */
    public boolean[] getBooleans() {
        boolean[] booleans = new boolean[]{getOnlyWithPhotos(), getOnlyWithFilms(), getOnlyOnline(), getOnlyVerified(), isStrict()};
        return booleans;
    }

    /**
     * Expects at least five entries in the getBooleans order; a shorter array throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setBooleans(boolean[] booleans) {
        this.setOnlyWithPhotos(booleans[0]);
        this.setOnlyWithFilms(booleans[1]);
        this.setOnlyOnline(booleans[2]);
        this.setOnlyVerified(booleans[3]);
        this.setStrict(booleans[4]);
    }

    @SearchType
    private int _searchType;

    public void setSearchType(int searchType) {
        this._searchType = searchType;
    }

    public void setSwap(boolean swap) {
        this._swap = swap;
    }

    public boolean isStrict() {
        return _strict;
    }

    public void setStrict(boolean strict) {
        this._strict = strict;
    }

    public int getSearchType() {
        return _searchType;
    }

    public String getNick() {
        return _nick;
    }

    public void settNick(String nick) {
        this._nick = nick;
    }

    /**
     * Transient, so Java serialization drops it and a deserialized copy reads false, while the
     * Parcel path keeps it as an int.
     */
    private transient boolean _swap;

    /**
     * Bounds of the range filters; the default constructor opens each range to these, and the
     * AsString getters treat a value equal to its bound as no filter.
     */
    public static final int MIN_HEIGHT = 140;
    public static final int MAX_HEIGHT = 220;
    public static final int MIN_AGE = 18;
    public static final int MAX_AGE = 99;
    public static final int MAX_PENIS = 25;

    public static final int MIN_PENIS = 5;

    /**
     * Defaults to a simple search.
     */
    public SearchData() {
        this(SearchType.SIMPLE);
    }

    /**
     * Opens every range to its full span and sets string ids to ByteSymbols.EMPTY; _preferenceId,
     * _nick and _address stay null, and both genders start at Gender.NONE.
     */
    public SearchData(@SearchType int searchType) {
        _searchType = searchType;
        _purpose = ByteSymbols.EMPTY;
        _raceId = ByteSymbols.EMPTY;
        _zodiacId = ByteSymbols.EMPTY;
        _biustSize = ByteSymbols.EMPTY;
        _penisFrom = MIN_PENIS;
        _penisTo = MAX_PENIS;
        _hairId = ByteSymbols.EMPTY;
        _alcoholId = ByteSymbols.EMPTY;
        _cigarettesId = ByteSymbols.EMPTY;
        _relationshipId = ByteSymbols.EMPTY;
        _childrenId = ByteSymbols.EMPTY;
        _swap = false;
        _sortBy = null;
        _ageFrom = MIN_AGE;
        _ageTo = MAX_AGE;
        _heightFrom = MIN_HEIGHT;
        _heightTo = MAX_HEIGHT;
        _weightId = ByteSymbols.EMPTY;
        _whoSearchGender = Gender.NONE.getIdAsString();
        _searchedGender = Gender.NONE.getIdAsString();
    }

    /**
     * Reads in exactly the order writeToParcel writes, so any change to one must be mirrored in
     * the other or later fields shift. It does not chain to the other constructor, so fields never
     * written, such as the sort order, base URL and page, keep Java defaults of null, null and 0.
     */
    public SearchData(Parcel in) {
        this.setSearchUrl(in.readString());
        this.setSearchedGender(in.readString());
        this.setWhoSearchGender(in.readString());
        this.setPurpose(in.readString());
        this.setPreferenceId(in.readString());
        this.setRaceId(in.readString());
        this.setZodiacId(in.readString());
        this.setBiustSize(in.readString());
        this.setHairId(in.readString());
        this.setAlcoholId(in.readString());
        this.setCigarettesId(in.readString());
        this.setRelationshipId(in.readString());
        this.setChildrenId(in.readString());
        this.setAgeFrom(in.readInt());
        this.setAgeTo(in.readInt());
        this.setHeightFrom(in.readInt());
        this.setHeightTo(in.readInt());
        this.setWeightId(in.readString());
        this.setPenisFrom(in.readInt());
        this.setPenisTo(in.readInt());
        // Parcel.readBooleanArray throws unless this length equals the written length, which
        // getBooleans fixes at five.
        boolean[] booleans = new boolean[5];
        in.readBooleanArray(booleans);
        this.setBooleans(booleans);
        this.setSearchType(in.readInt());
        this.settNick(in.readString());
        // Decodes the 1 or 0 that writeToParcel stores for the swap flag.
        this.setSwap(in.readInt() == 1);
        this.setAddress((LocationInfo) in.readSerializable());
    }

    public abstract String getSimpleSearchString();

    public abstract String getAdvancedSearchString();

    public abstract String getByNickSearchString();

    /**
     * Value returned by the flag AsString getters when a flag is set.
     */
    protected abstract String getCbOn();


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // _preferenceId and _childrenId are written raw, so a null preference stays null and the
        // children id is stored unswapped; the swap flag travels separately, and
        // getChildrenIdAsString reapplies it after reading.
        dest.writeString(this.getSearchUrl());
        dest.writeString(this.getSearchedGender());
        dest.writeString(this.getWhoSearchGender());
        dest.writeString(this.getPurpose());
        dest.writeString(this._preferenceId);
        dest.writeString(this.getRaceIdAsString());
        dest.writeString(this.getZodiacIdAsString());
        dest.writeString(this.getBiustSize());
        dest.writeString(this.getHairIdAsString());
        dest.writeString(this.getAlcoholIdAsString());
        dest.writeString(this.getCigarettesIdAsString());
        dest.writeString(this.getRelationshipIdAsString());
        dest.writeString(this._childrenId);
        dest.writeInt(this.getAgeFrom());
        dest.writeInt(this.getAgeTo());
        dest.writeInt(this.getHeightFrom());
        dest.writeInt(this.getHeightTo());
        dest.writeString(this.getWeightId());
        dest.writeInt(this.getPenisFrom());
        dest.writeInt(this.getPenisTo());
        dest.writeBooleanArray(this.getBooleans());
        dest.writeInt(this.getSearchType());
        dest.writeString(this.getNick());
        dest.writeInt(this.getSwap() ? 1 : 0);
        dest.writeSerializable(this.getAddress());
    }

    /**
     * Couple genders yield ByteSymbols.EMPTY; any other gender asks Gender for its search value,
     * given the currently searched gender. A null sex throws NullPointerException at the switch.
     */
    private String determineSearchGender(Gender sex) {
        switch (sex) {
            case COUPLE_FIRST:
            case COUPLE_SECOND: {
                return ByteSymbols.EMPTY;

            }
        }
        return sex.getSearchValueAsString(getSearchedGender());
    }

    /**
     * With no address set, this and the other address getters return ByteSymbols.EMPTY instead of
     * failing.
     */
    public String getRegionIdAsString() {
        LocationInfo info = getAddress();
        return info != null ? info.getRegionIdAsString() : ByteSymbols.EMPTY;
    }

    public String getPlace() {
        LocationInfo info = getAddress();
        return info != null ? info.getPlace() : ByteSymbols.EMPTY;
    }

    public String getPlaceDistance() {
        LocationInfo info = getAddress();
        return info != null ? info.getPlaceDistance() : ByteSymbols.EMPTY;
    }

    /**
     * The ternary mixes a String and an int, so String.valueOf receives either ByteSymbols.EMPTY
     * or a boxed number: an age of 18 gives the empty symbol, and 25 gives "25".
     */
    public String getAgeFroAsString() {
        return String.valueOf(_ageFrom == MIN_AGE ? ByteSymbols.EMPTY : _ageFrom);
    }

    public void setAgeFrom(int ageFrom) {
        this._ageFrom = ageFrom;
    }

    /**
     * Same rule at the top of the range: 99 gives ByteSymbols.EMPTY, and 40 gives "40".
     */
    public String getAgeToAsString() {
        return String.valueOf(_ageTo == MAX_AGE ? ByteSymbols.EMPTY : _ageTo);
    }

    public int getAgeFrom() {
        return _ageFrom;
    }

    public void setAgeTo(int ageTo) {
        this._ageTo = ageTo;
    }

    public int getAgeTo() {
        return _ageTo;
    }

    /**
     * Only the Parcel constructor can leave this null, because setPurpose ignores null; the getter
     * masks that case.
     */
    public String getPurpose() {
        return _purpose != null ? _purpose : ByteSymbols.EMPTY;
    }

    public void setPurpose(String purpose) {
        // A null argument is ignored and the previous value kept.
        if (purpose != null)
            this._purpose = purpose;
    }

    public String getPreferenceWebIdString() {
        return _preferenceId != null ? _preferenceId : ByteSymbols.EMPTY;
    }

    public void setPreferenceId(String preferenceId) {
        this._preferenceId = preferenceId;
    }

    public void setOnlyWithFilms(boolean onlyWithFilms) {
        this._onlyWithFilm = onlyWithFilms;
    }

    /**
     * Each flag getter returns the subclass's getCbOn value when the flag is set, and
     * ByteSymbols.EMPTY otherwise.
     */
    public String getOnlyWithFilmsAsString() {
        return _onlyWithFilm ? getCbOn() : ByteSymbols.EMPTY;
    }

    public boolean getOnlyWithFilms() {
        return _onlyWithFilm;
    }

    public void setOnlyWithPhotos(boolean onlyWithPhotos) {
        this._onlyWithPhotos = onlyWithPhotos;
    }

    public String getOnlyWithPhotosString() {
        return _onlyWithPhotos ? getCbOn() : ByteSymbols.EMPTY;
    }

    public boolean getOnlyWithPhotos() {
        return _onlyWithPhotos;
    }

    public void setOnlyOnline(boolean onlyOnline) {
        this._onlyOnline = onlyOnline;
    }

    public String getOnlyOnlineAsString() {
        return _onlyOnline ? getCbOn() : ByteSymbols.EMPTY;
    }

    public boolean getOnlyOnline() {
        return _onlyOnline;
    }

    public void setOnlyVerified(boolean onlyVerified) {
        this._onlyVerified = onlyVerified;
    }

    public String getOnlyVerifiedAsString() {
        return _onlyVerified ? getCbOn() : ByteSymbols.EMPTY;
    }

    public boolean getOnlyVerified() {
        return _onlyVerified;
    }

    /**
     * Page 0 gives ByteSymbols.EMPTY, and page 3 gives "3".
     */
    public String getPageAsString() {
        return _resultPage != 0 ? String.valueOf(_resultPage) : ByteSymbols.EMPTY;
    }

    public int getPage() {
        // Narrows the long counter to int, so a value past Integer.MAX_VALUE wraps.
        return (int) _resultPage;
    }

    public void setPageToNext() {
        // Counts up by one from 0, so the first call requests page 1.
        _resultPage++;
    }

    public void setSortOrder(ISorted sortOrder) {
        this._sortBy = sortOrder;
    }

    public ISorted getSortOrder() {
        return _sortBy;
    }


    public String getHeightToAsString() {
        // A value at the bound means no filter: 220 gives ByteSymbols.EMPTY, and 180 gives "180".
        return _heightTo != MAX_HEIGHT ? String.valueOf(_heightTo) : ByteSymbols.EMPTY;
    }

    public String getHeightFromAsString() {
        return _heightFrom != MIN_HEIGHT ? String.valueOf(_heightFrom) : ByteSymbols.EMPTY;
    }


    public String getWeightId() {
        // Null can only come from the Parcel constructor, since setWeightId keeps the old value
        // when given null.
        return _weightId != null ? _weightId : ByteSymbols.EMPTY;
    }

    public void setWeightId(String weightId) {
        if (weightId != null) {
            this._weightId = weightId;
        }
    }

    public void setZodiacId(String zodiacId) {
        this._zodiacId = zodiacId;
    }

    public void setRaceId(String raceId) {
        this._raceId = raceId;
    }

    /**
     * Unlike getPurpose, these raw getters return null if a setter stored null.
     */
    public String getRaceIdAsString() {
        return _raceId;
    }

    public String getZodiacIdAsString() {
        return _zodiacId;
    }


    public void setHeightFrom(int heightFrom) {
        this._heightFrom = heightFrom;
    }

    public void setHeightTo(int heightTo) {
        this._heightTo = heightTo;
    }

    public int getHeightFrom() {
        return _heightFrom;
    }

    public int getHeightTo() {
        return _heightTo;
    }

    public String getPenisToAsString() {
        // The bounds 25 and 5 both mean no filter, while a value such as 18 gives "18".
        return _penisTo != MAX_PENIS ? String.valueOf(_penisTo) : ByteSymbols.EMPTY;
    }

    public String getPenisFromAsString() {
        return _penisFrom != SearchData.MIN_PENIS ? String.valueOf(_penisFrom) : ByteSymbols.EMPTY;
    }


    public void setPenisFrom(int penisFrom) {
        this._penisFrom = penisFrom;
    }

    public void setPenisTo(int penisTo) {
        this._penisTo = penisTo;
    }

    public int getPenisTo() {
        return _penisTo;
    }

    public int getPenisFrom() {
        return _penisFrom;
    }

    public String getBiustSize() {
        // Needed because setBiustSize accepts null.
        return _biustSize != null ? _biustSize : ByteSymbols.EMPTY;
    }

    public void setBiustSize(String biustSize) {
        this._biustSize = biustSize;
    }


    /**
     * With swap set, ids 1 and 2 trade places and any other id passes through unchanged. A null id
     * with swap set throws NullPointerException from the string switch.
     */
    public String getChildrenIdAsString() {
        if (_swap) {
            switch (_childrenId) {
                case CHILDREN_WANT:
                    return CHILDREN_DONT_WANT;
                case CHILDREN_DONT_WANT:
                    return CHILDREN_WANT;
            }
        }
        return _childrenId;
    }

    public String getRelationshipIdAsString() {
        return _relationshipId;
    }

    public String getCigarettesIdAsString() {
        return _cigarettesId;
    }

    public String getHairIdAsString() {
        return _hairId;
    }

    public void setAlcoholId(String alcoholId) {
        this._alcoholId = alcoholId;
    }

    public void setChildrenId(String childrenId) {
        this._childrenId = childrenId;
    }

    public void setRelationshipId(String relationshipId) {
        this._relationshipId = relationshipId;
    }

    public void setCigarettesId(String cigarettesId) {
        this._cigarettesId = cigarettesId;
    }

    public void setHairId(String hairId) {
        this._hairId = hairId;
    }

    public String getAlcoholIdAsString() {
        return _alcoholId;
    }

    public String getSearchedGender() {
        return _searchedGender;
    }

    public void setSearchedGender(String gender) {
        this._searchedGender = gender;
    }

    public String getWhoSearchGender() {
        return _whoSearchGender;
    }

    public void setWhoSearchGender(String gender) {
        this._whoSearchGender = gender;
    }

    /**
     * Same null-address rule as the other address getters.
     */
    public String getCountryCode() {
        LocationInfo info = getAddress();
        return info != null ? info.getCountryCode() : ByteSymbols.EMPTY;
    }

}
