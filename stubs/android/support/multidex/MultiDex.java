// Stand-in for com.android.support:multidex (MultiDex.install), which only Google's Maven serves
// as an AAR. On Android 5.0 (API 21) and newer the runtime loads every dex file of the app itself,
// which is what the library does there too: nothing.
package android.support.multidex;

import android.content.Context;
import android.os.Build;
import android.util.Log;

public final class MultiDex {

    private static final String TAG = "MultiDex";

    private MultiDex() {
    }

    public static void install(Context context) {
        if (Build.VERSION.SDK_INT >= 21) {
            Log.i(TAG, "VM has multidex support, MultiDex support library is disabled.");
        } else {
            Log.w(TAG, "Secondary dex files are not loaded on API " + Build.VERSION.SDK_INT);
        }
    }
}
