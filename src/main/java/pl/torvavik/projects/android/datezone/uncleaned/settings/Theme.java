package pl.torvavik.projects.android.datezone.uncleaned.settings;

import pl.torvavik.os.settings.DrawableBuilder;

/**
 * A colour theme of the app: the drawable builders the screens paint themselves with.
 * Implemented by {@link pl.torvavik.projects.android.datezone.uncleaned.settings.themes.BaseTheme}.
 */
public interface Theme {

    DrawableBuilder getPrimExDrawable();

    DrawableBuilder getSecExDrawable();

    DrawableBuilder getThirdExDrawable();

    DrawableBuilder getForthExDrawable();

    DrawableBuilder getCautionColor();

    DrawableBuilder getBackground();

    DrawableBuilder getToolbarExDrawable();

    /**
     * Alpha (0–255) the toolbar drawable is painted with.
     */
    int getToolbarDrawableAlpha();

    DrawableBuilder getProgressIndeterminateExDrawable();
}
