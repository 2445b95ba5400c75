package pl.torvavik.projects.android.datezone.dao.usr;

import java.io.Serializable;

/**
 * A birth date as the registration form sends it (day, month and year as the form's values),
 * with the gender id of the person it belongs to (the partner's gender for a couple's partner date;
 * for the registering user null, or the own gender set for a couple).
 */
public class BirthDate implements Serializable {

    private final String _day;
    private final String _month;
    private final String _year;
    private String _gender;

    public BirthDate(String day, String month, String year, String gender) {
        _day = day;
        _month = month;
        _year = year;
        _gender = gender;
    }

    public String getDay() {
        return _day;
    }

    public String getMonth() {
        return _month;
    }

    public String getYear() {
        return _year;
    }

    public String getGender() {
        return _gender;
    }

    public void setGender(String gender) {
        _gender = gender;
    }
}
