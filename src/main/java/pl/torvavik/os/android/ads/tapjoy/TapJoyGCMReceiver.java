package pl.torvavik.os.android.ads.tapjoy;

import android.content.Context;
import android.content.Intent;

import com.tapjoy.TapjoyReceiver;

/**
 * odbiornik C2D przez GCM z Google
 */
public class TapJoyGCMReceiver extends TapjoyReceiver {

    /**
     *
     * @param context kontekst
     * @param intent intencja
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Adds nothing to TapjoyReceiver; every broadcast is handled by the superclass.
        super.onReceive(context,intent);
    }


}
