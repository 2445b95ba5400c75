package pl.torvavik.os.android.performance;

import android.os.SystemClock;

import java.util.ArrayDeque;
import java.util.Deque;

import ch.qos.logback.classic.Logger;
import pl.torvavik.base.common.logging.core.RootLogger;

/**
 * Measures how long a named piece of work takes and logs it at debug level. Measures nest: each
 * stopMeasure ends the measure started last, whichever thread stops it (a measure may start on a
 * worker and end in a callback on the main thread).
 */
public class PerformanceMeasure {

    private static final Deque<Measure> MEASURES = new ArrayDeque<>();

    private static final class Measure {
        final String name;
        final long startedAt;

        Measure(String name, long startedAt) {
            this.name = name;
            this.startedAt = startedAt;
        }
    }

    private static Logger getLogger() {
        return RootLogger.get().getRootLogger();
    }

    public static void startMeasure(String name) {
        synchronized (MEASURES) {
            MEASURES.push(new Measure(name, SystemClock.elapsedRealtime()));
        }
    }

    /**
     * Ends the last started measure and logs its time; does nothing when none is running.
     */
    public static void stopMeasure() {
        Measure measure;
        synchronized (MEASURES) {
            measure = MEASURES.poll();
        }
        if (measure != null) {
            getLogger().debug("PERF: {} took {} ms", measure.name, SystemClock.elapsedRealtime() - measure.startedAt);
        }
    }
}
