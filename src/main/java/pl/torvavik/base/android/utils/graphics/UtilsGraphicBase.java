package pl.torvavik.base.android.utils.graphics;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;

/**
 * Screen sizes in pixels.
 */
public class UtilsGraphicBase {

    /**
     * @return the metrics of the display the resources are for
     */
    @NonNull
    public static DisplayMetrics getDisplayMetrics(@NonNull Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /**
     * @return the metrics of the activity's display (its whole size, as the window manager gives
     * it)
     */
    @NonNull
    public static DisplayMetrics getDisplayMetrics(@NonNull Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics;
    }

    /**
     * @return display width (x) and height (y) in pixels
     */
    @NonNull
    public static Point getDisplayMetricsAsPoint(@NonNull Context context) {
        DisplayMetrics displayMetrics = getDisplayMetrics(context);
        return new Point(displayMetrics.widthPixels, displayMetrics.heightPixels);
    }

    /**
     * @param fraction part of the display, e.g. 0.7f for 70%
     * @return that part of the display width (x) and height (y) in pixels
     */
    @NonNull
    public static Point getPercentToPx(@NonNull Context context, float fraction) {
        Point display = getDisplayMetricsAsPoint(context);
        return new Point(Math.round(display.x * fraction), Math.round(display.y * fraction));
    }
}
