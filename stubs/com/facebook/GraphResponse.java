// Stand-in for com.facebook.GraphResponse of the Facebook Android SDK.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

    private final GraphRequest _request;
    private final JSONObject _jsonObject;
    private final String _error;

    GraphResponse(GraphRequest request, JSONObject jsonObject, String error) {
        _request = request;
        _jsonObject = jsonObject;
        _error = error;
    }

    @Override
    public String toString() {
        // The response code depends on the error here; the SDK reads it from the connection.
        return "{Response: responseCode: " + (_error == null ? 200 : "unknown") + ", graphObject: " + _jsonObject
                + ", error: " + _error + ", request: " + _request + "}";
    }
}
