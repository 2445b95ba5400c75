/*
 * Fills a list with the six logo images, looked up by resource name from logo_c0 to logo_c5, in
 * that order.
 */
package pl.torvavik.os.android.drawables;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import pl.torvavik.base.android.utils.resources.UtilsResources;

/**
 * List of just Internal Logos Images
 */

public class LogoDrawableList extends DrawableListBase<Drawable> {
    @Override
    public void init(Context context) {
        // Runs from the base constructor, before this subclass's constructor body, so it can use
        // only the context argument and no fields of its own.
        add(ContextCompat.getDrawable(context, UtilsResources.getDrawableResId(context,"logo_c0_256x256")));
        add(ContextCompat.getDrawable(context,UtilsResources.getDrawableResId(context,"logo_c1_256x256")));
        add(ContextCompat.getDrawable(context,UtilsResources.getDrawableResId(context,"logo_c2_256x256")));
        add(ContextCompat.getDrawable(context,UtilsResources.getDrawableResId(context,"logo_c3_256x256")));
        add(ContextCompat.getDrawable(context,UtilsResources.getDrawableResId(context,"logo_c4_256x256")));
        add(ContextCompat.getDrawable(context,UtilsResources.getDrawableResId(context,"logo_c5_256x256")));

    }

    /**
     * Constructor
     * @param context - context to build list
     */
    public LogoDrawableList(Context context) {
        super(context);
    }
}
