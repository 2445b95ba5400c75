/*
 * Reads string and string-array resources in a chosen target locale without changing the context's
 * own resources. The constructor copies the context's configuration and keeps its assets and
 * display metrics. Each read sets the copy's locale to the target and resolves the id against
 * resources built from that copy. From API 17 those resources come from a configuration context.
 * Below API 17 they come from a ConfiguredResources built from the kept assets and metrics, after
 * which the copy's locale is set back from the context.
 */
package pl.torvavik.base.android.locale;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import java.util.Locale;

import android.support.annotation.NonNull;
import pl.torvavik.os.android.screen.density.DisplayMetricsAdapter;

public class LocaleResources {
    private final Context context;
    private final AssetManager assets;
    private final DisplayMetricsAdapter displayMetrics;
    private final Configuration configuration;
    private final Locale targetLocale;
    private final Locale defaultLocale;

    public LocaleResources(@NonNull Context context, @NonNull Locale defLocale, @NonNull Locale targetLocale) {
        this.context = context;
        Resources res = context.getResources();
        assets = res.getAssets();
        displayMetrics = DisplayMetricsAdapter.fromAndroid(res.getDisplayMetrics());
        // Reads change the locale of this object on every call, so it must be a copy rather than
        // the object the context's resources return.
        configuration = new Configuration(res.getConfiguration());
        this.targetLocale = targetLocale;
        this.defaultLocale = defLocale;
    }

    public String[] getStringArray(int id) {
        String[] strings;
        Resources res;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // On this path the copy keeps the target locale after the read, and each later read
            // sets it again before use.
            configuration.setLocale(targetLocale);
            // createConfigurationContext returns a new context whose resources resolve against the
            // given configuration, leaving the caller's context unchanged.
            res = context.createConfigurationContext(configuration).getResources();
            strings = res.getStringArray(id);
        } else {
            // Below API 17 the shared copy is switched to the target locale only for this read and
            // then set back to the context's original locale.
            configuration.locale = targetLocale;
            res = new ConfiguredResources(assets, displayMetrics, configuration);
            strings = res.getStringArray(id);
            // Revert configuration.
            configuration.locale = context.getResources().getConfiguration().locale;
            res = new ConfiguredResources(assets, displayMetrics, configuration);
        }
        return strings;
    }

    public String getString(int id) {
        String translation;
        Resources res;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLocale(targetLocale);
            res = context.createConfigurationContext(configuration).getResources();
            // A missing id throws Resources.NotFoundException to the caller; neither path falls
            // back to another locale.
            translation = res.getString(id);
        } else {
            configuration.locale = targetLocale;
            res = new ConfiguredResources(assets, displayMetrics, configuration);
            translation = res.getString(id);
            // Revert configuration.
            configuration.locale = context.getResources().getConfiguration().locale;
            res = new ConfiguredResources(assets, displayMetrics, configuration);
        }
        return translation;
    }

    /**
     * Resources bound to a given configuration, used below API 17.
     */
    private final class ConfiguredResources extends Resources {
        /**
         * Builds resources from the kept assets, the metrics converted back to Android form, and
         * the locale-adjusted configuration; this is how the pre-API 17 path reads another locale.
         */
        public ConfiguredResources(AssetManager assets, DisplayMetricsAdapter displayMetrics, Configuration configuration) {
            super(assets, displayMetrics.asAndroidMetrics(), configuration);
        }

        @Override
        public String[] getStringArray(int id)
                throws NotFoundException {
            return super.getStringArray(id);
        }

        @Override
        @NonNull
        public String getString(int id, Object... formatArgs)
                throws NotFoundException {
            return super.getString(id, formatArgs);
        }

        @Override
        @NonNull
        public String getString(int id) throws NotFoundException {
            return super.getString(id);
        }
    }
}
