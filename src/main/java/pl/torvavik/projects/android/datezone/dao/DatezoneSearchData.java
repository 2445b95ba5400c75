/*
 * Datezone search parameters built on SearchData: it supplies the sort options and turns the
 * base-class getters into form query strings for simple, advanced and by-nick searches. The
 * constructor sets the default sort (LOGIN_DATE) and the search URL. Each query ends with the sort
 * suffix. Parcelling adds one int for the sort order after the base data, and the Parcel
 * constructor reads it only after super(parcel) has consumed the base fields.
 */
package pl.torvavik.projects.android.datezone.dao;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

import pl.torvavik.projects.android.datezone.network.URLS;

public class DatezoneSearchData extends SearchData {

    private final String CB_ON = "on";

    /**
     * Each constant carries the query fragment appended to the end of every search string; for
     * example, LOGIN_DATE appends "&data_akcji=DESC".
     */
    public enum SortBy implements ISorted {
        REGISTRATION_DATE("&data_dodania=DESC"),
        LOGIN_DATE("&data_akcji=DESC");

        private final String _data;
        SortBy(String data) {
            _data = data;
        }
        /**
         * Ids 0 and 1 match the ints written by writeToParcel. getById returns null for any other
         * id, and it can only be called on an existing constant.
         */
        private static final Map<Integer, SortBy> byId = new HashMap<Integer,SortBy>();

        static {
            byId.put((Integer) 0, REGISTRATION_DATE);
            byId.put((Integer) 1, LOGIN_DATE);
        }

        @Override
        public SortBy getById(int id) {
            return byId.get(id);
        }

        @Override
        public String getSortString() {
            return _data;
        }


    }

    /**
     * searchType goes to the base class. The sort order and the URL are set after super so they
     * overwrite whatever the base set up.
     */
    public DatezoneSearchData(
            int searchType) {
        super(searchType);
        setSortOrder(SortBy.LOGIN_DATE);
        setSearchUrl(URLS.DatezoneUrls.SEARCH_PAGE);
    }

    @Override
    protected String getCbOn() {
        return CB_ON;
    }

    public DatezoneSearchData() {
        // Delegates with search type 2.
        this(2);
    }

    @Override
    public String getSimpleSearchString() {
        // Values are concatenated exactly as the getters return them. No separator comes before
        // the sort suffix because it already starts with "&".
        return "action=szukaj&mode=proste" +
                "&search=Szukaj" +
                "&plec=" + getSearchedGender() +
                "&jestem=" + getWhoSearchGender() +
                "&w_celu=" + getPurpose() +
                "&kraj=" + getCountryCode() +
                "&wojewodztwo=" + getRegionIdAsString() +
                "&miasto=" + getPlace() +
                "&odleglosc=" + getPlaceDistance() +
                "&wiek_od=" + getAgeFroAsString() +
                "&wiek_do=" + getAgeToAsString() +
                "&tylkozfoto=" + getOnlyWithPhotosString() +
                "&tylkozfilmami=" + getOnlyWithFilmsAsString() +
                "&zweryfikowani=" + getOnlyVerifiedAsString() +
                "&online=" + getOnlyOnlineAsString() +
                "&page=" + getPageAsString() +
                getSortOrder().getSortString();
    }

    @Override
    public String getAdvancedSearchString() {
        // Same scheme as the simple search, plus appearance and lifestyle filters such as height,
        // hair, children and alcohol, and "mode=zaawansowane" in place of "mode=proste".
        return "action=szukaj&mode=zaawansowane" +
                "&search=Szukaj" +
                "&plec=" + getSearchedGender() +
                "&jestem=" + getWhoSearchGender() +
                "&kraj=" + getCountryCode() +
                "&wojewodztwo=" + getRegionIdAsString() +
                "&miasto=" + getPlace() +
                "&odleglosc=" + getPlaceDistance() +
                "&w_celu=" + getPurpose() +
                "&upodobanie=" + getPreferenceWebIdString() +
                "&wiek_od=" + getAgeFroAsString() +
                "&wiek_do=" + getAgeToAsString() +
                "&wzrost_od=" + getHeightFromAsString() +
                "&wzrost_do=" + getHeightToAsString() +
                "&sylwetka=" + getWeightId() +
                "&rasa=" + getRaceIdAsString() +
                "&znak_zodiaku=" + getZodiacIdAsString() +
                "&wlosy=" + getHairIdAsString() +
                "&dzieci=" + getChildrenIdAsString() +
                "&zwiazki=" + getRelationshipIdAsString() +
                "&alkohol=" + getAlcoholIdAsString() +
                "&papierosy=" + getCigarettesIdAsString() +
                "&tylkozfoto=" + getOnlyWithPhotosString() +
                "&tylkozfilmami=" + getOnlyWithFilmsAsString() +
                "&zweryfikowani=" + getOnlyVerifiedAsString() +
                "&online=" + getOnlyOnlineAsString() +
                "&page=" + getPageAsString() +
                getSortOrder().getSortString();
    }

    @Override
    public String getByNickSearchString() {
        // Only the nick, page and sort order go into this query. No gender, location or filter
        // fields are sent.
        return "mode=nick&search=on&action=szukaj&mode=nick&nick=" +
                getNick() +
                "&page=" +
                getPageAsString() +
                getSortOrder().getSortString();
    }

    public static final Parcelable.Creator<DatezoneSearchData> CREATOR = new Parcelable.Creator<DatezoneSearchData>() {

        @Override
        public DatezoneSearchData createFromParcel(Parcel source) {
            return new DatezoneSearchData(source);
        }

        @Override
        public DatezoneSearchData[] newArray(int size) {
            return new DatezoneSearchData[size];
        }

    };


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Writes 0 for REGISTRATION_DATE and 1 for anything else. It must be the last value so the
        // Parcel constructor can read it after the base fields.
        dest.writeInt(getSortOrder() == SortBy.REGISTRATION_DATE ? 0 : 1);
    }

    /**
     * Any int other than 0 restores LOGIN_DATE.
     */
    public DatezoneSearchData(Parcel parcel) {
        super(parcel);
        // The sort order is parcelled after the base data; restore the one that was written.
        setSortOrder(parcel.readInt() == 0 ? SortBy.REGISTRATION_DATE : SortBy.LOGIN_DATE);
    }
}
