/*
 * Checks the date and time stamps of StreamTimer against SimpleDateFormat with unpadded patterns,
 * and checks its time-out rules: an unstarted timer throws on getDuration and reports no safe
 * time-out, while a started one measures against the time-out set after start until reset.
 */
package pl.torvavik.projects.android.datezone.uncleaned.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

public class StreamTimerTest {

    /**
     * A single M or d gives no leading zero, so month 3, day 5 print as 3 and 5, not 03 and 05.
     */
    private static String ymd(Date date) {
        return new SimpleDateFormat("yyyyMd").format(date);
    }

    /**
     * H is the 24-hour clock without padding, so 9:05 prints as 95 and 21:05 as 215.
     */
    private static String hm(Date date) {
        return new SimpleDateFormat("Hm").format(date);
    }

    /** The date stamp (LogSender's report name) has the calendar month 1-12 and the 24-hour clock. */
    @Test
    public void dateAndTimeStampsUseCalendarMonthAnd24Hours() {
        // Taking the time before and after construction brackets the timer's moment, so a minute
        // or day rolling over in between still matches one of the two.
        Date before = new Date();
        StreamTimer timer = new StreamTimer();
        Date after = new Date();
        String date = timer.getDateYMD();
        assertTrue(date, date.equals(ymd(before)) || date.equals(ymd(after)));
        String time = timer.getTimeHHmm();
        assertTrue(time, time.equals(hm(before)) || time.equals(hm(after)));
    }

    /** A timer counts only once started: not started it throws or answers "no time-out". */
    @Test
    public void timeoutCountsFromStart() throws Exception {
        StreamTimer timer = new StreamTimer();
        try {
            // Must throw InstantiationException; reaching the next line fails the test.
            timer.getDuration();
            fail("duration of a timer never started");
        } catch (InstantiationException expected) {
        }
        assertFalse(timer.isTimeoutSafe());
        assertTrue(timer.isEmpty());

        timer.start();
        // Time-outs are set only after start, and the same started timer is checked first against
        // a minute and then against zero, which counts as reached at once.
        timer.setTimeout(60_000L);
        assertFalse(timer.isTimeout());
        timer.setTimeout(0L);
        assertTrue(timer.isTimeout());

        // Reset sends the timer back to the unstarted state, checked through isTimeoutSafe.
        timer.reset();
        assertFalse(timer.isTimeoutSafe());
    }
}
