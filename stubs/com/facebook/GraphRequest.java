// Stand-in for com.facebook.GraphRequest of the Facebook Android SDK. There is no Graph API to call: an
// executed request answers, on the main thread, with no object and an error.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken _accessToken;
    private final String _graphPath;
    private final GraphJSONObjectCallback _callback;
    private Bundle _parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, String graphPath, GraphJSONObjectCallback callback) {
        _accessToken = accessToken;
        _graphPath = graphPath;
        _callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", callback);
    }

    public void setParameters(Bundle parameters) {
        _parameters = parameters;
    }

    /**
     * Sends no request, unlike the Facebook SDK, which calls the Graph API; here a non-null
     * callback gets a null object and an error response.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (_callback != null) {
                    _callback.onCompleted(null, new GraphResponse(GraphRequest.this, null, "Graph API not available"));
                }
            }
        });
    }

    @Override
    public String toString() {
        return "{Request: graphPath: " + _graphPath + ", parameters: " + _parameters + ", token set: " + (_accessToken != null) + "}";
    }
}
