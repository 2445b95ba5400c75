package pl.torvavik.os.android.performance;

/**
 * The name some callers use for {@link PerformanceMeasure}; the static startMeasure/stopMeasure are
 * the same ones.
 */
public class PerformanceTimer extends PerformanceMeasure {
}
