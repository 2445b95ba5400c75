package pl.torvavik.os.android.ads.cepheus.anads;

import android.content.Context;

import pl.torvavik.base.android.utils.resources.UtilsResources;

/**
 * Root of the delegates that name the app's outside services: the delegate chain AnBaseDelegate,
 * AnAdsDelegate, AnAdsMapper grows from here. A delegate that reads its names from the app's
 * string resources keeps the application context here first.
 */
public abstract class AnBaseNaming {

    private Context _appContext;

    /**
     * Keeps the application context the names are read with; call it before the modules are built.
     */
    protected void keepContext(Context appContext) {
        _appContext = appContext.getApplicationContext() != null ? appContext.getApplicationContext() : appContext;
    }

    /**
     * The string resource named {@code resName}, or null when the app defines none.
     */
    protected String key(String resName) {
        if (_appContext == null) {
            return null;
        }
        int resId = UtilsResources.getStringResId(_appContext, resName);
        return resId != 0 ? _appContext.getString(resId) : null;
    }
}
