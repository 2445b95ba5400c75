// Stand-in for com.google.android.gms.appinvite.AppInviteReferral of Google Play services (obfuscated
// d(Intent) = getDeepLink(Intent), as the app calls it).
package com.google.android.gms.appinvite;

import android.content.Intent;

public final class AppInviteReferral {

    private AppInviteReferral() {
    }

    /** The deep link the invitation carries, or null. */
    public static String d(Intent intent) {
        return intent != null && intent.getData() != null ? intent.getData().toString() : null;
    }
}
