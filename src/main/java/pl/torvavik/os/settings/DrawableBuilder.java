package pl.torvavik.os.settings;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.List;

import android.support.annotation.ColorInt;
import pl.torvavik.projects.android.datezone.uncleaned.settings.ImageTransformation;

/**
 * Builds a drawable in steps and exposes the result. Most setters and add methods return a
 * DrawableBuilder, so calls can be chained on the value returned. The build, copy and
 * getAsNewColorDrawable methods take a Context, while getDrawable and getDrawableMutableCopy do
 * not. Keep the has methods and the get methods for the bounded text and trans drawables in step,
 * so that callers can check first and then read.
 */
public interface DrawableBuilder {

    /**
     * As copy drawable builder.
     *
     * @param context the context
     * @return the drawable builder
     */
    DrawableBuilder asCopy(Context context);

    /**
     * Sets bounded text ex drawable.
     *
     * @param drawable the drawable
     * @return the bounded text ex drawable
     */
    DrawableBuilder setBoundedTextExDrawable(DrawableBuilder drawable);

    /**
     * Gets bounded text ex drawable.
     *
     * @return the bounded text ex drawable
     */
    DrawableBuilder getBoundedTextExDrawable();

    /**
     * Has bounded text ex drawable boolean.
     *
     * @return the boolean
     */
    boolean hasBoundedTextExDrawable();

    /**
     * Sets bounded trans ex drawable.
     *
     * @param drawable the drawable
     * @return the bounded trans ex drawable
     */
    DrawableBuilder setBoundedTransExDrawable(DrawableBuilder drawable);

    /**
     * Gets bounded trans ex drawable.
     *
     * @return the bounded trans ex drawable
     */
    DrawableBuilder getBoundedTransExDrawable();

    /**
     * Has bounded trans ex drawable boolean.
     *
     * @return the boolean
     */
    boolean hasBoundedTransExDrawable();

    /**
     * Gets color of drawable.
     *
     * @return the color of drawable
     */
    int getColorOfDrawable();

    /**
     * Is solid drawable boolean.
     *
     * @return the boolean
     */
    boolean isSolidDrawable();

    /**
     * Copy drawable.
     *
     * @param context the context
     * @return the drawable
     */
    Drawable copy(Context context);

    /**
     * Copy drawable.
     *
     * @param context the context
     * @param margins the margins
     * @return the drawable
     */
    Drawable copy(Context context, int margins);

    /**
     * Build drawable builder.
     *
     * @param context the context
     * @return the drawable builder
     */
    DrawableBuilder build(Context context);

    /**
     * Build drawable builder.
     *
     * @param context    the context
     * @param reConstain the re constain
     * @return the drawable builder
     */
    DrawableBuilder build(Context context, boolean reConstain);

    /**
     * Pixel size with no Context argument, unlike getDefaultTextSizeSp, which needs one for scaled
     * units.
     */
    int getDefaultTextSizePx();

    /**
     * Gets default text size sp.
     *
     * @param context the context
     * @return the default text size sp
     */
    float getDefaultTextSizeSp(Context context);

    /**
     * Gets drawable.
     *
     * @return the drawable
     */
    android.graphics.drawable.Drawable getDrawable();

    /**
     * Gets drawable mutable copy.
     *
     * @return the drawable mutable copy
     */
    Drawable getDrawableMutableCopy();

    /**
     * Add background layer drawable builder.
     *
     * @param originalBuilder the original builder
     * @return the drawable builder
     */
    DrawableBuilder addBackgroundLayer(DrawableBuilder originalBuilder);

    /**
     * Add background layer drawable builder.
     *
     * @param originalBuilder the original builder
     * @param alpha           the alpha
     * @return the drawable builder
     */
    DrawableBuilder addBackgroundLayer(DrawableBuilder originalBuilder, int alpha);

    /**
     * Add post build border drawable builder.
     *
     * @param color the color
     * @param width the width
     * @return the drawable builder
     */
    DrawableBuilder addPostBuildBorder(@ColorInt int color, int width);

    /**
     * Add post build border drawable builder.
     *
     * @param borderDrawable the border drawable
     * @param correction     the correction - bordercorrection
     * @return the drawable builder
     */
    DrawableBuilder addPostBuildBorder(DrawableBuilder borderDrawable, int correction);

    /**
     * Add post build border drawable builder.
     *
     * @param borderDrawable the border drawable
     * @param innerDrawable  the inner drawable
     * @param offsetColor    the offset color
     * @param offsetSize     the offset size
     * @return the drawable builder
     */
    DrawableBuilder addPostBuildBorder(DrawableBuilder borderDrawable, DrawableBuilder innerDrawable, @ColorInt int offsetColor, int offsetSize);

    /**
     * Sets text size.
     *
     * @param size the size
     */
    void setTextSize(int size);

    /**
     * Gets text color.
     *
     * @return the text color
     */
    int getTextColor();

    /**
     * Set post drawable.
     *
     * @param drawable the drawable
     */
    void setPostDrawable(Drawable drawable);

    /**
     * Adds transformations.
     *
     * @param transformations the transformations
     * @param drawableBuilder the drawable builder
     * @return the drawable builder
     */
    DrawableBuilder addTransformations(List<ImageTransformation> transformations, DrawableBuilder drawableBuilder);

    /**
     * Gets as new color drawable.
     *
     * @param context  the dstContext
     * @param newColor the new color
     * @return as new color drawable with color drawable
     */
    Drawable getAsNewColorDrawable(Context context, int newColor);
}
