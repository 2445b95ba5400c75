/*
 * run reads the stored uid and two network values and builds the heartbeat URL from whichever of
 * them are present. It then makes the request on a new thread, so the network call does not run on
 * the caller's thread.
 */
package pl.torvavik.os.android.ads.black;

import android.content.Context;
import android.net.Uri;

import java.lang.ref.WeakReference;

/**
 * Tells Black6adv, on a background thread, that a banner of this install is alive: its uid, network
 * operator and connection type.
 */
class StartHeartbeatFromBanner implements Runnable {

    static final String HEARTBEAT_URL = "https://www.black6adv.com/heartbeat/";

    private final WeakReference<Context> contextReference;

    StartHeartbeatFromBanner(Context context) {
        // Only the application context is kept, and only weakly, so no activity is held alive. A
        // null context leaves the reference empty, and run then does nothing.
        contextReference = new WeakReference<>(context != null ? context.getApplicationContext() : null);
    }

    @Override
    public void run() {
        final Context context = contextReference.get();
        if (context == null) {
            return;
        }
        Uri.Builder builder = Uri.parse(HEARTBEAT_URL).buildUpon();
        appendIfSet(builder, "uid", Utils.read(context, "uid"));
        appendIfSet(builder, "op", Utils.getNetOp(context));
        appendIfSet(builder, "conn", Utils.getConnType(context));
        final String url = builder.build().toString();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Utils.readUrl(url);
            }
        }, "BLACK6ADV-HEARTBEAT").start();
    }

    private static void appendIfSet(Uri.Builder builder, String name, String value) {
        // A missing value leaves its parameter out: with no uid stored yet, the URL carries only
        // op and conn.
        if (value != null) {
            builder.appendQueryParameter(name, value);
        }
    }
}
