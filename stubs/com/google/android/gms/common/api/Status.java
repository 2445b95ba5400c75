// Stand-in for com.google.android.gms.common.api.Status of Google Play services (obfuscated e() =
// isSuccess(), as the app calls it).
package com.google.android.gms.common.api;

public final class Status {

    public static final int SUCCESS = 0;
    public static final int RESULT_INTERNAL_ERROR = 8;

    private final int _statusCode;

    public Status(int statusCode) {
        _statusCode = statusCode;
    }

    /** True for a successful result. */
    public boolean e() {
        return _statusCode <= SUCCESS;
    }
}
