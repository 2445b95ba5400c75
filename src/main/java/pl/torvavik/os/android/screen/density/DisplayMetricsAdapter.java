package pl.torvavik.os.android.screen.density;

import android.util.DisplayMetrics;

/**
 * A copy of a display's metrics, taken once, that gives back a fresh android DisplayMetrics on demand
 * (so whoever builds Resources on it cannot change the copy).
 */
public class DisplayMetricsAdapter {

    private final DisplayMetrics metrics = new DisplayMetrics();

    private DisplayMetricsAdapter(DisplayMetrics source) {
        metrics.setTo(source);
    }

    public static DisplayMetricsAdapter fromAndroid(DisplayMetrics displayMetrics) {
        return new DisplayMetricsAdapter(displayMetrics);
    }

    public DisplayMetrics asAndroidMetrics() {
        DisplayMetrics copy = new DisplayMetrics();
        copy.setTo(metrics);
        return copy;
    }
}
