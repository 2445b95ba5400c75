// Stand-in for com.google.firebase.storage.FirebaseStorage of the Firebase SDK. There is no Cloud
// Storage bucket here: each app's bucket is a local folder, <files dir>/firebase-storage/<bucket>, where
// uploads are copied to and downloads are copied from.
package com.google.firebase.storage;

import com.google.firebase.FirebaseApp;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class FirebaseStorage {

    private static final Map<String, FirebaseStorage> INSTANCES = new HashMap<>();

    private final FirebaseApp _app;
    private final String _bucket;

    private FirebaseStorage(FirebaseApp app) {
        _app = app;
        String bucket = app.getOptions() != null ? app.getOptions().getStorageBucket() : null;
        _bucket = bucket != null && !bucket.isEmpty() ? bucket : app.getName();
    }

    public static FirebaseStorage getInstance(FirebaseApp app) {
        synchronized (INSTANCES) {
            FirebaseStorage storage = INSTANCES.get(app.getName());
            if (storage == null) {
                storage = new FirebaseStorage(app);
                INSTANCES.put(app.getName(), storage);
            }
            return storage;
        }
    }

    public FirebaseApp getApp() {
        return _app;
    }

    String getBucket() {
        return _bucket;
    }

    File getBucketFolder() {
        return new File(new File(_app.getApplicationContext().getFilesDir(), "firebase-storage"), _bucket);
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    /**
     * Takes a "gs://bucket/path" url of this app's bucket.
     */
    public StorageReference getReferenceFromUrl(String fullUrl) {
        String prefix = "gs://" + _bucket;
        if (fullUrl == null || !fullUrl.startsWith(prefix)) {
            throw new IllegalArgumentException("The storage Uri does not belong to bucket " + _bucket + ": " + fullUrl);
        }
        return new StorageReference(this, fullUrl.substring(prefix.length()));
    }
}
