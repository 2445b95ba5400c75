package pl.torvavik.os.android.drawables;

import android.content.Context;

import java.util.ArrayList;

/**
 * Base for Drawable Lists
 */

public abstract class DrawableListBase<T> extends ArrayList<T> {
    /**
     * Fill from context
     * @param context - context to fill from
     */
    public abstract void init(Context context);

    /**
     * Constructor
     * @param context - context to build list
     */
    public DrawableListBase(Context context) {
        // init runs before subclass field initializers and the subclass constructor body, so it
        // must not rely on subclass fields.
        init(context);
    }
}
