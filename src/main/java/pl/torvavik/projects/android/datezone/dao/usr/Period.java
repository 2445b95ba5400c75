package pl.torvavik.projects.android.datezone.dao.usr;

/**
 * A validity period of a packet, in days.
 */
public @interface Period {
    int DAY = 1;
    int MONTH = 31;
    int QUARTER = 93;
    int YEAR = 365;
}
