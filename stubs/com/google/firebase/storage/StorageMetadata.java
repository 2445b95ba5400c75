// Stand-in for com.google.firebase.storage.StorageMetadata of the Firebase SDK.
package com.google.firebase.storage;

/**
 * The SDK class has getContentType; this stub has none.
 */
public class StorageMetadata {

    private final String _contentType;

    private StorageMetadata(String contentType) {
        _contentType = contentType;
    }

    public static class Builder {
        private String _contentType;

        public Builder setContentType(String contentType) {
            _contentType = contentType;
            return this;
        }

        public StorageMetadata build() {
            return new StorageMetadata(_contentType);
        }
    }
}
