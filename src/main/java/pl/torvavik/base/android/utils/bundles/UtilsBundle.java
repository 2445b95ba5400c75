package pl.torvavik.base.android.utils.bundles;

import android.os.Bundle;

/**
 * Small bundles.
 */
public class UtilsBundle {

    /**
     * @return a bundle holding the one string
     */
    public static Bundle forPair(String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        return bundle;
    }
}
