// Stand-in for com.google.firebase.FirebaseOptions of the Firebase SDK: the values an app is created with.
package com.google.firebase;

/**
 * Only the storage bucket can be read back; the real FirebaseOptions also has getters for the
 * application id, API key, database url and GCM sender id.
 */
public final class FirebaseOptions {

    private final String _applicationId;
    private final String _apiKey;
    private final String _databaseUrl;
    private final String _gcmSenderId;
    private final String _storageBucket;

    private FirebaseOptions(Builder b) {
        _applicationId = b._applicationId;
        _apiKey = b._apiKey;
        _databaseUrl = b._databaseUrl;
        _gcmSenderId = b._gcmSenderId;
        _storageBucket = b._storageBucket;
    }

    public String getStorageBucket() {
        return _storageBucket;
    }

    public static final class Builder {
        private String _applicationId;
        private String _apiKey;
        private String _databaseUrl;
        private String _gcmSenderId;
        private String _storageBucket;

        public Builder setApplicationId(String applicationId) {
            if (applicationId == null || applicationId.isEmpty()) {
                throw new IllegalArgumentException("ApplicationId must be set.");
            }
            _applicationId = applicationId;
            return this;
        }

        public Builder setApiKey(String apiKey) {
            _apiKey = apiKey;
            return this;
        }

        public Builder setDatabaseUrl(String databaseUrl) {
            _databaseUrl = databaseUrl;
            return this;
        }

        public Builder setGcmSenderId(String gcmSenderId) {
            _gcmSenderId = gcmSenderId;
            return this;
        }

        public Builder setStorageBucket(String storageBucket) {
            _storageBucket = storageBucket;
            return this;
        }

        public FirebaseOptions build() {
            return new FirebaseOptions(this);
        }
    }
}
