/*
 * Template base for themes: the constructor runs buildTheme and then onBuildThemeDone, and
 * subclasses store what they build through the abstract setters. Because both hooks run inside
 * this constructor, a subclass's field initializers and constructor body run afterwards and can
 * overwrite values assigned during the build.
 */
package pl.torvavik.projects.android.datezone.uncleaned.settings.themes;

import android.content.Context;

import pl.torvavik.os.settings.DrawableBuilder;
import pl.torvavik.projects.android.datezone.uncleaned.settings.Theme;

public abstract class BaseTheme implements Theme {

    /**
     * Builds the theme, then calls {@link #onBuildThemeDone(Context)}.
     */
    public BaseTheme(Context context) {
        buildTheme(context);
        onBuildThemeDone(context);
    }

    /**
     * Override if u want to modify theme after it was built.
     */
    public void onBuildThemeDone(Context context) {}

    /**
     * Build theme
     */
    abstract void buildTheme(Context context);


    protected abstract void setToolbarExDrawable(DrawableBuilder toolbarDrawable);
    /**
     * Package-private, like buildTheme, so implementations must live in this package.
     */
    abstract void setBackgroundExDrawable(DrawableBuilder backGroundExDrawable);
    protected abstract void setForthExDrawable(DrawableBuilder iExtDrawable);
    protected abstract void setThirdExDrawable(DrawableBuilder iExtDrawable);
    protected abstract void setSecondaryExDrawable(DrawableBuilder iExtDrawable);
    protected abstract void setPrimaryExDrawable(DrawableBuilder iExtDrawable);
    protected abstract void setProgressIndeterminateExDrawable(DrawableBuilder progressIndeterminateExDrawable);

    protected abstract void setCautionExDrawable(DrawableBuilder iExtDrawable);


}
