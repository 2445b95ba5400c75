package pl.torvavik.base.android.utils.graphics;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;

/**
 * Drawables from resources.
 */
public class UtilsDrawable {

    /**
     * @return the drawable, themed by the context
     * @throws android.content.res.Resources.NotFoundException for an unknown id
     */
    public static Drawable getDrawableFromDrawableResId(Context context, @DrawableRes int drawableResId) {
        return ContextCompat.getDrawable(context, drawableResId);
    }
}
