package pl.torvavik.os.client;

import pl.torvavik.projects.android.datezone.dao.usr.IBaseData;

/**
 * Data of the registration form: the place of the user and the query that registers the user on
 * the site.
 *
 * @param <C> the container (user) type
 */
public interface RegistrationData2<C> {

    /**
     * Gets the registration query from this data and the login data.
     *
     * @param baseData login, password and e-mail of the user to register
     * @param encoded  true to URL-encode each typed value
     * @return the query
     */
    String getQuery(IBaseData baseData, boolean encoded);

    void setCountryCode(String countryCode);

    String getCountryCode();

    void setRegionId(String regionId);

    int getRegionId();

    String getRegionIdAsString();

    void setRegionName(String regionName);

    void setPlace(String place);

    String getPlace();

    String getPlaceDistance();
}
