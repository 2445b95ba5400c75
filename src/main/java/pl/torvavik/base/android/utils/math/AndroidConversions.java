package pl.torvavik.base.android.utils.math;

import android.content.Context;
import android.util.TypedValue;

/**
 * Lengths in dip or millimetres to pixels of the context's display.
 */
public class AndroidConversions {

    /**
     * @return dp in pixels, e.g. 40 dp at density 2.0 gives 80
     */
    public static float convertDpToPixel(float dp, Context context) {
        return dip2px(context, dp);
    }

    /**
     * @return dip in pixels
     */
    public static float dip2px(Context context, float dip) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
    }

    /**
     * @return millimetres in pixels
     */
    public static float mm2px(Context context, float mm) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, mm, context.getResources().getDisplayMetrics());
    }
}
