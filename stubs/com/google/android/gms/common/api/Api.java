// Stand-in for com.google.android.gms.common.api.Api of Google Play services: names an API a
// GoogleApiClient is built with.
package com.google.android.gms.common.api;

public final class Api<O> {

    private final String _name;

    public Api(String name) {
        _name = name;
    }
}
