// Stand-in for com.google.firebase.e.m, the obfuscated name under which the app uses
// com.google.firebase.storage.UploadTask (which extends this), with its snapshot m.a_2.
package com.google.firebase.e;

import android.net.Uri;

import com.google.firebase.storage.StorageTask;

public abstract class m extends StorageTask<m.a_2> {

    /** UploadTask.TaskSnapshot. */
    public static class a_2 {
        private final long _transferred;
        private final long _total;
        private final Uri _sessionUri;
        private final Uri _downloadUrl;

        public a_2(long transferred, long total, Uri sessionUri, Uri downloadUrl) {
            _transferred = transferred;
            _total = total;
            _sessionUri = sessionUri;
            _downloadUrl = downloadUrl;
        }

        /** Bytes uploaded so far. */
        public long a() {
            return _transferred;
        }

        /** Total bytes to upload, -1 when unknown. */
        public long b() {
            return _total;
        }

        /** The upload session uri, to resume an interrupted upload. */
        public Uri f() {
            return _sessionUri;
        }

        /** Where the uploaded object can be read; null until the upload is done. */
        public Uri h() {
            return _downloadUrl;
        }
    }
}
