/*
 * Answers every theme query with one theme fixed at construction: hasTheme is true for any id, and
 * getTheme returns that same theme whatever id is asked.
 */
package pl.torvavik.projects.android;

import pl.torvavik.projects.android.datezone.uncleaned.settings.Theme;

public abstract class DefaultThemeDelegate extends AbstractProjectConfig {

    Theme defaultTheme;

    public DefaultThemeDelegate(Theme defaultTheme) {
         this.defaultTheme = defaultTheme;
    }

    @Override
    public boolean hasTheme(int id) {
        return true;
    }

    @Override
    public Theme getTheme(int id) {
        return defaultTheme;
    }
}
