package pl.torvavik.os.android.ads.black;

import android.content.Context;
import android.os.AsyncTask;
import android.provider.Settings;

import java.lang.ref.WeakReference;
import java.util.UUID;

/**
 * Stores the device's ids for the banner requests: "adid" (the Android id) and "uid" (a random id
 * made once for this install). Runs off the UI thread.
 */
class GetADIDAndUID extends AsyncTask<Void, Void, Void> {

    private final WeakReference<Context> contextReference;

    GetADIDAndUID(Context context) {
        contextReference = new WeakReference<>(context != null ? context.getApplicationContext() : null);
    }

    @Override
    protected Void doInBackground(Void... params) {
        Context context = contextReference.get();
        if (context != null) {
            if (Utils.read(context, "adid") == null) {
                Utils.write(context, "adid", Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID));
            }
            if (Utils.read(context, "uid") == null) {
                Utils.write(context, "uid", UUID.randomUUID().toString());
            }
        }
        return null;
    }
}
