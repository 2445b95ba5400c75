/*
 * Tracks when the app's license expires. One shared License reads the stored deadline from
 * AppConfig, and its LicenseTimeOut turns that into remaining milliseconds once, at construction.
 * After that it subtracts the running StreamTimer's duration instead of reading the clock again.
 * Renewing computes a span, writes the absolute deadline back through AppConfig and, on success,
 * resets the countdown that isValid and the breakdown string read.
 */
package pl.torvavik.projects.android.datezone.dao;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import pl.torvavik.os.settings.AppConfig;
import pl.torvavik.projects.android.datezone.uncleaned.utils.StreamTimer;

public class License {

    /**
     * Kept so that setTimeout calls write new deadlines to the same settings the license was read
     * from.
     */
    private final AppConfig _setting;

    public LicenseTimeOut getLicenseTimeOut() {
        return _licenseTimeOut;
    }

    private LicenseTimeOut _licenseTimeOut;
    private static License _license;


    private License(AppConfig applicationSettings) {
        _setting = applicationSettings;
        long licenseTimeoutDuration = getLicenseTimeOutFromSp(applicationSettings);
        _licenseTimeOut = LicenseTimeOut.setLicenseTimeOut(licenseTimeoutDuration);
    }

    private long getLicenseTimeOutFromSp(AppConfig applicationSettings) {
        return applicationSettings.getLicenseTimeoutDateAsLong();
    }

    /**
     * Creates the instance on first call only; later calls return it and ignore their argument.
     */
    public static License getLicense(AppConfig applicationSettings) {
        if (_license == null) {
            _license = new License(applicationSettings);
        }
        return _license;
    }

    /**
     * Default renewal of 31 days, counted from when the LicenseTimeOut was built.
     */
    public void setTimeout() {
        getLicenseTimeOut().setNew(_setting, true);
    }

    public void setTimeout(int days, int hours, int minutes, int seconds) {
        getLicenseTimeOut().setNewTimeOutValues(days, hours, minutes, seconds).setNew(_setting, false);
    }

    public boolean isValid() {
        boolean validTimeout = getLicenseTimeOut().isExpired();
        return !validTimeout;
    }


    public static class LicenseTimeOut {


        /**
         * Static, so building any new LicenseTimeOut restarts the timer that every instance reads.
         */
        private static StreamTimer _streamTimer;
        private int _secT;
        private int _minT;
        private int _hoursT;
        private int _daysT;
        private long _seconds;
        private long _minutes;
        private long _hours;
        private long _days;
        private long _timeOut;
        /**
         * Construction time; setNew adds the new span to this instant, not to the current time.
         */
        Calendar _c;
        private long _remainingMillis;

        protected LicenseTimeOut(long timeOut) {

            _streamTimer = new StreamTimer();
            _streamTimer.start();
            _c = Calendar.getInstance();
            _c.setTimeInMillis(System.currentTimeMillis());
            // A stored deadline at or before now gives zero or negative remaining time, so
            // isExpired is true at once.
            _remainingMillis = timeOut - _c.getTimeInMillis();
        }

        public static LicenseTimeOut setLicenseTimeOut(long timeOut) {
            return new LicenseTimeOut(timeOut);
        }

        /**
         * Remaining time is the value set at construction or by the last successful setNew, minus
         * the timer's elapsed duration; if the timer throws, 0 is returned, which counts as
         * expired.
         */
        private long getRemainingTimeInMs() {
            long steamDuration;
            try {
                steamDuration = _streamTimer.getDuration();
                return _remainingMillis - steamDuration;
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
            return 0;
        }

        /**
         * Splits the remaining milliseconds into whole units, taking each out of the rest:
         * 90,061,000 ms gives 1 day, 1 hour, 1 minute and 1 second.
         */
        private void calculateRemainingTime() {
            long different = getRemainingTimeInMs();
            _days = TimeUnit.MILLISECONDS.toDays(different);
            different -= TimeUnit.DAYS.toMillis(_days);
            _hours = TimeUnit.MILLISECONDS.toHours(different);
            different -= TimeUnit.HOURS.toMillis(_hours);
            _minutes = TimeUnit.MILLISECONDS.toMinutes(different);
            different -= TimeUnit.MINUTES.toMillis(_minutes);
            _seconds = TimeUnit.MILLISECONDS.toSeconds(different);
        }

        /**
         * def forces 31 days and zero for the other units and leaves those values in the fields,
         * so a later non-default call reuses them until setNewTimeOutValues changes them; 31 days
         * is 2,678,400,000 ms.
         */
        private long generateNewTimeOut(boolean def) {
            if (def) {
                _daysT = 31;
                _hoursT = 0;
                _minT = 0;
                _secT = 0;
            }
            if (_daysT + _hoursT + _minT + _secT == 0)
                throw new IllegalArgumentException
                        ("License timeout variables not set! Set first new timeout variables or use default!");
            long seconds = TimeUnit.SECONDS.toMillis(_secT);
            long minutes = TimeUnit.MINUTES.toMillis(_minT);
            long hours = TimeUnit.HOURS.toMillis(_hoursT);
            long days = TimeUnit.DAYS.toMillis(_daysT);
            return seconds + minutes + hours + days;
        }

        public void setNew(AppConfig settings, boolean def) {
            _timeOut = generateNewTimeOut(def);
            if (_timeOut == 0)
                throw new IllegalArgumentException
                        ("License timeout not set! Generate first new timeout!");
            // Absolute deadline in epoch milliseconds, the form the constructor reads back; if
            // storing fails, the countdown keeps its old value.
            long timeOutToStore = _timeOut + _c.getTimeInMillis();
            boolean isStored = settings.storeLicenseTimeOutDateAsLong(timeOutToStore);
            if (isStored) _remainingMillis = _timeOut;
        }

        public LicenseTimeOut setNewTimeOutValues(int days, int hours, int minutes, int seconds) {
            _daysT = days;
            _hoursT = hours;
            _minT = minutes;
            _secT = seconds;
            return this;
        }

        /**
         * Each getter recomputes from the timer, so the parts can come from slightly different
         * instants; output looks like "1 Days 1 Hours 1 Minutes 1 Seconds ".
         */
        public String getDurationBreakdown() {
            String[] units = {" Days ", " Hours ", " Minutes ", " Seconds "};
            StringBuilder sb = new StringBuilder(64);
            sb.append(getLeftDays());
            sb.append(units[0]);
            sb.append(getLeftHours());
            sb.append(units[1]);
            sb.append(getLeftMinutes());
            sb.append(units[2]);
            sb.append(getLeftSeconds());
            sb.append(units[3]);
            return (sb.toString());
        }

        private long getLeftSeconds() {
            calculateRemainingTime();
            return _seconds;
        }

        private long getLeftDays() {
            calculateRemainingTime();
            return _days;
        }

        private long getLeftHours() {
            calculateRemainingTime();
            return _hours;
        }

        private long getLeftMinutes() {
            calculateRemainingTime();
            return _minutes;
        }

        public boolean isExpired() {
            return getRemainingTimeInMs() <= 0;
        }
    }
}
