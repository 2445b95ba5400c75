/*
 * Holds the gender, birth dates and location typed during sign-up, and turns them, together with
 * login data, into the form query sent to register. Location is either free place text with a
 * country code, or a place plus a region name. getQuery chooses between the two by isFullAddress.
 * Gender values that are null or equal to the id of Gender.NONE are sent as
 * MessageManager.emptyString.
 */
package pl.torvavik.projects.android.datezone.dao.usr;

import android.net.Uri;

import java.util.Locale;

import pl.torvavik.base.common.constrains.constants.ByteSymbols;
import pl.torvavik.base.common.daos.gender.Gender;
import pl.torvavik.os.client.RegistrationData2;
import pl.torvavik.os.messages.MessageManager;
import pl.torvavik.projects.android.datezone.dao.basic.Container;
import pl.torvavik.projects.android.datezone.dao.basic.IContainer;

public class RegistrationData<C extends IContainer<C>> extends Container<C>
        implements RegistrationData2<C> {
    private final String _gender;
    private final BirthDate _birthDate;
    private final BirthDate _partnerBirthDate;

    @Override
    public int getRegionId() {
        return 0;
    }

    private String _country;
    private String _regionString;
    private String _placeString;
    private String _regionName;

    /**
     * Shared blank instance: every text field is null and both birth dates hold only nulls.
     */
    public static final RegistrationData2 EMPTY = new RegistrationData();

    private RegistrationData() {
        this(null, new BirthDate(null,null,null,null),new BirthDate(null,null,null,null),null,null,null,null);
    }

    public RegistrationData(String gender, BirthDate birthDate, BirthDate partnerBirthDate) {
        this(gender, birthDate, partnerBirthDate, null, null, null, null);
    }

    public RegistrationData(String gender,
                            BirthDate birthdate,
                            BirthDate partnerBirthDate,
                            String country,
                            String regionStringToRegister,
                            String placeString,
                            String address) {
        _gender = gender;
        _birthDate=birthdate;
        _partnerBirthDate = partnerBirthDate;
        _country = country;
        _regionString= regionStringToRegister;
        _placeString = placeString;
    }

    public String getGender() {
        return getGenderInternal(_gender);
    }

    private String getGenderInternal(String genderId) {
        String result = genderId;
        if(genderId == null || genderId.equals(Gender.NONE.getIdAsString())) {
            result = MessageManager.emptyString;
        }
        return result;
    }

    public BirthDate getBirthDate() {
        return _birthDate;
    }

    public BirthDate getPartnerBirthDate() {
        return _partnerBirthDate;
    }

    public String getAddress() {
        // Names are rendered in Polish. The country locale carries only the stored code, so
        // getDisplayCountry returns that country's Polish name.
        Locale outLocale = new Locale("PL","pl");
        Locale countryLocale = new Locale(MessageManager.emptyString,_country);
        String displayCountry = countryLocale.getDisplayCountry(outLocale);
        // Produces "place, region, country". getQuery calls it only when isFullAddress holds, so
        // the region part is set there.
        return _placeString+ByteSymbols.COMMA_STRING+ByteSymbols.SPACE_STRING+_regionName+ByteSymbols.COMMA_STRING+ByteSymbols.SPACE_STRING+displayCountry;
    }

    public boolean isFullAddress() {
        return (this._regionName != null && !this._regionName.isEmpty());
    }

    @Override
    public void setCountryCode(String countryCode) {
        this._country = countryCode;
    }

    @Override
    public void setRegionId(String regionId) { this._regionString = regionId; }

    @Override
    public void setRegionName(String regionName) { this._regionName = regionName; }

    @Override
    public void setPlace(String place) { this._placeString = place; }


    public String getGenderMine() {
        return getGenderInternal(_birthDate.getGender());
    }

    public String getGenderPartner() {
        // The partner date may be null, which yields the empty gender value. getGenderMine has no
        // such check and needs a non-null birth date.
        return getGenderInternal(_partnerBirthDate != null ? _partnerBirthDate.getGender() : null);
    }

    @Override
    public String getQuery(IBaseData baseData,boolean encoded) {
        // With encoded true, each typed value (login, password, email, place, address) is
        // URL-encoded on its own, so an ampersand or equals sign in it stays inside its value.
        String valueKeyPairData = "accept=on&registration_login=" + encode(baseData.getLogin(), encoded) + "&password=" + encode(baseData.getPassword(), encoded) + "&email=" + encode(baseData.getEmail(), encoded) + "&plec=" + getGender();

        // Gender "2" adds each person's gender, read from the two birth dates, as plec_para and
        // plec_para_partner.
        if (getGender().equals("2")) {
            valueKeyPairData += "&plec_para=" + getGenderMine() + "&plec_para_partner=" + getGenderPartner();
        }

        // The birth date must be non-null here; its day, month and year are appended without
        // encoding.
        valueKeyPairData += "&day=" + getBirthDate().getDay() + "&month=" + getBirthDate().getMonth() + "&year=" + getBirthDate().getYear();
        if (getPartnerBirthDate() != null) {
            valueKeyPairData += "&day_para=" + getPartnerBirthDate().getDay() + "&month_para=" + getPartnerBirthDate().getMonth() + "&year_para=" + getPartnerBirthDate().getYear();
        }
        // With a region name, the whole formatted address goes into one encoded adress field.
        // Otherwise adress stays blank, and the country code and place are sent as separate kraj
        // and miasto fields.
        if (isFullAddress()) {
            String address = "&adress=" + encode(getAddress(), encoded);
            valueKeyPairData+=address;
        } else {
            String address = "&adress=&miasto=" + encode(getPlace(), encoded);
            valueKeyPairData += "&kraj=" + getCountryCode() + address;
        }

        return valueKeyPairData;
    }

    private static String encode(String value, boolean encoded) {
        // Uri.encode escapes everything except letters, digits and -_.!~*'() so, for example, a
        // space becomes %20.
        return encoded ? Uri.encode(value) : value;
    }

    @Override
    public String getPlaceDistance() {
        return null;
    }

    @Override
    public String getRegionIdAsString() {
        // These getters return MessageManager.emptyString in place of null, so the query never
        // holds the text null for region, place or country.
        return (_regionString != null) ? _regionString : MessageManager.emptyString;
    }

    @Override
    public String getPlace() {
         return (_placeString != null) ? _placeString : MessageManager.emptyString;
    }

    @Override
    public String getCountryCode() {
        return (_country != null) ? _country : MessageManager.emptyString;
    }
}
