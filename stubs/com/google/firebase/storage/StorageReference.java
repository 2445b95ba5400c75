// Stand-in for com.google.firebase.storage.StorageReference of the Firebase SDK: a path in the app's
// bucket, which the stand-in FirebaseStorage keeps in a local folder.
package com.google.firebase.storage;

import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class StorageReference {

    private final FirebaseStorage _storage;
    private final String _path;

    StorageReference(FirebaseStorage storage, String path) {
        _storage = storage;
        _path = normalize(path);
    }

    private static String normalize(String path) {
        StringBuilder sb = new StringBuilder();
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                sb.append('/').append(segment);
            }
        }
        return sb.toString();
    }

    public StorageReference child(String pathString) {
        if (pathString == null || pathString.isEmpty()) {
            throw new IllegalArgumentException("childName cannot be null or empty");
        }
        return new StorageReference(_storage, _path + "/" + pathString);
    }

    public StorageReference getRoot() {
        return new StorageReference(_storage, "");
    }

    /** Null for the root. */
    public StorageReference getParent() {
        if (_path.isEmpty()) {
            return null;
        }
        return new StorageReference(_storage, _path.substring(0, _path.lastIndexOf('/')));
    }

    public String getName() {
        return _path.isEmpty() ? "" : _path.substring(_path.lastIndexOf('/') + 1);
    }

    public String getBucket() {
        return _storage.getBucket();
    }

    public String getPath() {
        return _path.isEmpty() ? "/" : _path;
    }

    File getLocalFile() {
        return new File(_storage.getBucketFolder(), _path);
    }

    public UploadTask putBytes(final byte[] bytes) {
        UploadTask task = new UploadTask(this, new UploadTask.Source() {
            @Override
            public InputStream open() {
                return new ByteArrayInputStream(bytes);
            }

            @Override
            public long length() {
                return bytes.length;
            }
        }, null);
        task.start();
        return task;
    }

    public UploadTask putFile(Uri uri, StorageMetadata metadata) {
        return putFile(uri, metadata, null);
    }

    /**
     * The session uri of an interrupted upload is accepted; the local copy always starts over.
     */
    public UploadTask putFile(final Uri uri, StorageMetadata metadata, Uri existingUploadUri) {
        // The metadata argument goes unused in this stub, so no content type or other metadata is
        // kept with the local copy, whereas Firebase stores the given metadata with the uploaded
        // object.
        UploadTask task = new UploadTask(this, new UploadTask.Source() {
            @Override
            public InputStream open() throws IOException {
                return _storage.getApp().getApplicationContext().getContentResolver().openInputStream(uri);
            }

            @Override
            public long length() {
                return "file".equals(uri.getScheme()) && uri.getPath() != null ? new File(uri.getPath()).length() : -1L;
            }
        }, existingUploadUri);
        task.start();
        return task;
    }

    public FileDownloadTask getFile(File destinationFile) {
        FileDownloadTask task = new FileDownloadTask(this, destinationFile);
        task.start();
        return task;
    }

    @Override
    public String toString() {
        return "gs://" + getBucket() + _path;
    }

    static long copy(InputStream in, java.io.OutputStream out, long total, Progress progress) throws IOException {
        byte[] buffer = new byte[16 * 1024];
        long transferred = 0;
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
            transferred += read;
            progress.onBytes(transferred, total);
        }
        return transferred;
    }

    interface Progress {
        void onBytes(long transferred, long total);
    }

    static InputStream openLocal(File file) throws IOException {
        if (!file.isFile()) {
            throw new java.io.FileNotFoundException("Object does not exist at location: " + file.getPath());
        }
        return new FileInputStream(file);
    }
}
