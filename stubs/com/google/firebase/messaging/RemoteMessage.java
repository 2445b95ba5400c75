// Stand-in for com.google.firebase.messaging.RemoteMessage of the Firebase SDK (obfuscated getters kept
// as the app calls them: d() collapse key, e() message id, f() message type, g() sent time, h() ttl).
// Built from the extras of a received message: "from", "google.to", "collapse_key",
// "google.message_id", "message_type", "google.sent_time", "google.ttl", "gcm.notification.body"; every
// other string extra is a data entry.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {

    private final Bundle _bundle;
    private Map<String, String> _data;

    public RemoteMessage(Bundle bundle) {
        _bundle = bundle;
    }

    public String getFrom() {
        return _bundle.getString("from");
    }

    public String getTo() {
        return _bundle.getString("google.to");
    }

    public Map<String, String> getData() {
        if (_data == null) {
            Map<String, String> data = new HashMap<>();
            for (String key : _bundle.keySet()) {
                Object value = _bundle.get(key);
                if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.")
                        && !key.equals("from") && !key.equals("message_type") && !key.equals("collapse_key")) {
                    data.put(key, (String) value);
                }
            }
            _data = data;
        }
        return _data;
    }

    public Notification getNotification() {
        return _bundle.containsKey("gcm.notification.body") ? new Notification(_bundle.getString("gcm.notification.body")) : null;
    }

    /** Collapse key. */
    public String d() {
        return _bundle.getString("collapse_key");
    }

    /** Message id. */
    public String e() {
        return _bundle.getString("google.message_id");
    }

    /** Message type. */
    public String f() {
        return _bundle.getString("message_type");
    }

    /** Sent time in milliseconds, 0 when unknown. */
    public long g() {
        Object sent = _bundle.get("google.sent_time");
        return sent instanceof Long ? (Long) sent : (sent instanceof String ? Long.parseLong((String) sent) : 0L);
    }

    /** Time to live in seconds, 0 when unknown. */
    public int h() {
        Object ttl = _bundle.get("google.ttl");
        return ttl instanceof Integer ? (Integer) ttl : (ttl instanceof String ? Integer.parseInt((String) ttl) : 0);
    }

    public static class Notification {
        private final String _body;

        Notification(String body) {
            _body = body;
        }

        public String getBody() {
            return _body;
        }
    }
}
