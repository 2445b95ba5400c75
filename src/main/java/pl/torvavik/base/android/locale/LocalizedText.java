/*
 * Looks up one string resource in the language named by an ISO 639 code, with English as the
 * default locale, through LocaleResources.
 */
package pl.torvavik.base.android.locale;

import android.content.Context;

import java.util.Locale;

public class LocalizedText {
    public static CharSequence getLocalizedText(Context ctx,
                                                int stringRes,
                                                String iso639Code) {
        LocaleResources lr = new LocaleResources(ctx,new Locale("en"), new Locale(iso639Code));
        return lr.getString(stringRes);
    }
}
