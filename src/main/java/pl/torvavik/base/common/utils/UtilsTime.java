/*
 * Converts between epoch milliseconds and seconds, and formats or parses dates using shared static
 * SimpleDateFormat instances. Methods that touch those shared instances are static synchronized,
 * so they serialize on the class lock. convertMillis renders a millisecond count as a single-unit
 * phrase.
 */
package pl.torvavik.base.common.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;


public class UtilsTime {

    /**
     * These patterns use the default locale and time zone captured when the class loads.
     */
    static SimpleDateFormat sdf                 = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss");
    static SimpleDateFormat sdf_dd_mm_yy_hh_mm_ss= new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
    static SimpleDateFormat sdf_dd_MM_yyyy      = new SimpleDateFormat("dd-MMM-yyyy");
    static SimpleDateFormat unix_yyyy_mm_dd_hh_mm_ss =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    static SimpleDateFormat unix_dd_mm_yy_hh_mm =new SimpleDateFormat("dd-MM-yy HH:mm");


    public static long millisToUnix(long timeMillis) {
        // Integer division truncates toward zero, e.g. 1999 gives 1 and -1500 gives -1.
        return (timeMillis / 1000);
    }
    public static long unixToMillis(long seconds) {
        return (seconds * 1000);
    }
    private static long monthsToMillis(int months) {
        long secondsPerYear=31556952L;

        // 31556952 seconds is a 365.2425-day year, so one month gives 2629746 seconds; the
        // multiplication is done in long.
        long seconds=months * secondsPerYear / 12L;

        return unixToMillis(seconds);
    }
    public static long currentMillisToUnix() {
        long unixTime = (System.currentTimeMillis()/ 1000);
        return unixTime;

    }
    public static String currentMillisToUnixAsString() {
        long unixTime = (System.currentTimeMillis()/ 1000);
        return String.valueOf(unixTime);

    }
    public static String milsToUnixAsString(long timeMillis) {
        return String.valueOf(millisToUnix(timeMillis));
    }

    /**
     * ParseException is thrown when no date can be read from the start of the text.
     */
    public static synchronized Date getViaSDFUnix(String dateTime) throws ParseException {
        return unix_yyyy_mm_dd_hh_mm_ss.parse(dateTime);
    }

    public static synchronized String getNowViaSDF() {
        return sdf.format(new Date());
    }

    public static synchronized String getYYYYmmDD_HHmmSS(long millis) {
        return unix_yyyy_mm_dd_hh_mm_ss.format(new Date(millis));
    }
    public static synchronized String getDDmmYY_HHmm(Date date) {
        return unix_dd_mm_yy_hh_mm.format(date);
    }

    public static synchronized String getDDmmYY_HHmm(long millis) {
        return unix_dd_mm_yy_hh_mm.format(new Date(millis));
    }

    public static synchronized String getNow_YYYYmmDD_HHmmSS() {
        return unix_yyyy_mm_dd_hh_mm_ss.format(new Date(System.currentTimeMillis()));
    }

    public static synchronized String getDDmmYYYY(long millis) {
        return sdf_dd_MM_yyyy.format(new Date(millis));
    }

    public static String getCurrentDate() {
        Date now = Calendar.getInstance().getTime();
        return getDate(now);
    }

    public static String getDate(long milis) {

        Date date = new Date(milis);
        return getDate(date);

    }

    public static String getDate(Date date) {
        // A new default-locale instance is created on each call, so this path needs no
        // synchronization.
        DateFormat df = DateFormat.getDateTimeInstance();
        String dateString = df.format(date);
        return dateString;
    }
    public static String convertMillis(String msekstr) {
        // Long.valueOf throws NumberFormatException for non-numeric text.
        long mseks = Long.valueOf(msekstr);
        int  seconds     = (int) ((mseks / 1000) % 60);
        int  minutes     = (int) ((mseks / (1000 * 60)) % 60);
        // Full days are dropped by the modulo, e.g. 90000000 ms is 25 hours and gives hours 1.
        int  hours       = (int) ((mseks / (1000 * 60 * 60)) % 24);
        String czas=null;
        // Only one unit is reported: "0" gives "0 sekund" and "3600000" gives "1 godzin".
        if (hours==0&&minutes==0) {
            czas = String.format("%01d sekund", seconds);}
        else if (hours==0&&seconds==0) {
            czas = String.format("%01d minut", minutes);}
        else if (minutes==0 && seconds==0) {
            czas = String.format("%01d godzin", hours);}


        // Null when two or more components are non-zero, e.g. "90000" (1 minute 30 seconds).
        return czas;
    }
}
