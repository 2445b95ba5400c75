/*
 * Measures milliseconds from start to the moment a duration is read, and also formats the date and
 * time at which the timer was created. startTime is 0 until start is called, and that 0 marks the
 * timer as not started: getDuration throws, the no-throw variants return -1 or false, and isEmpty
 * is true. Each duration read stamps stopTime with the current time, so repeated reads keep
 * growing. A lazily created shared instance is offered through getStatic.
 */
package pl.torvavik.projects.android.datezone.uncleaned.utils;

import java.io.Serializable;
import java.util.Calendar;

public class StreamTimer implements Serializable {

    //region LOCAL
    private static final long INVALID_DURATION = -1;
    /**
     * Stays in force until setTimeout is called; since any started duration is at least 0, which
     * exceeds -999, isTimeout reports true right away with this default.
     */
    private static final long DEFAULT_TIMEOUT = -999L;
    //endregion

    //region MEMBERS
    private long startTime;
    /**
     * Set once in the constructor, so getDateYMD and getTimeHHmm describe the creation time, not
     * the time they are called.
     */
    private Calendar calendar ;
    private long stopTime;


    private long timeout = DEFAULT_TIMEOUT;
    //endregion

    //region * CTOR / *
    /**
     * Create a new  StreamTimer
     */
    public StreamTimer() {
        calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
    }
    //endregion


    //region Duration
    public long getDuration() throws InstantiationException {
        if(this.startTime != 0) {
            long endTime = stop();
            return endTime - startTime;
        } else {
            throw new InstantiationException("StreamTimer was not started call " +
                    "start first!!!");
        }
    }

    public long getDurationNoThrow() {
        long duration = INVALID_DURATION;
        try {
           duration = getDuration();
        } catch (InstantiationException ignore) {}
        return duration;
    }
    //endregion

    //region TIMEOUT
    public boolean isTimeout() throws InstantiationException {
        long duration = getDuration();
        return duration >= timeout;
    }

    public void setTimeout(long timeoutMilis) { this.timeout = timeoutMilis; }


    //endregion

    //region UTILS
    public boolean isEmpty() { return getDurationNoThrow() == INVALID_DURATION; }

    public long start() {
        this.startTime = System.currentTimeMillis();
        return this.startTime;
    }

    private long stop() {
        this.stopTime = System.currentTimeMillis();
        return this.stopTime;
    }

    /**
     * MONTH is zero-based, so one is added (January gives 1). Parts are not padded, so month 3
     * day 5 gives "35" after the year.
     */
    public String getDateYMD() {
        int year = this.calendar.get(Calendar.YEAR );
        int month = this.calendar.get(Calendar.MONTH) + 1;
        int day = this.calendar.get(Calendar.DAY_OF_MONTH);
        return String.valueOf(year) + String.valueOf(month) + String.valueOf(day);
    }

    public String getTimeHHmm() {
        // HOUR_OF_DAY is the 24-hour field (0–23) and nothing is padded, so 9:05 gives "95".
        int hourZ = this.calendar.get(Calendar.HOUR_OF_DAY);
        int minuteZ = this.calendar.get(Calendar.MINUTE);
        return String.valueOf(hourZ) + String.valueOf(minuteZ);
    }

    //endregion


    //region STATIC

    private static StreamTimer instance;

    public static StreamTimer getStatic() {
        return instance != null ? instance : (instance = new StreamTimer());
    }
    //endregion

    //region RESET

    public void reset() {
        // Clears both stamps, returning the timer to the not-started state until start is called
        // again.
        this.startTime = 0;
        this.stopTime = 0;
    }

    public  synchronized void resetToNow() {
        reset();
        start();
    }

    /**
     * A not-started timer reports false here instead of throwing.
     */
    public boolean isTimeoutSafe() {
        boolean result = false;
        try {
            result = isTimeout();
        } catch (InstantiationException ignored) {}
        return result;
    }
    //endregion


}
