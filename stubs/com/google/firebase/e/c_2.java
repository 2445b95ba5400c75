// Stand-in for com.google.firebase.e.c_2, the obfuscated name under which the app uses
// com.google.firebase.storage.FileDownloadTask (which extends this), with its snapshot c_2.a_2.
package com.google.firebase.e;

import com.google.firebase.storage.StorageTask;

public abstract class c_2 extends StorageTask<c_2.a_2> {

    /** FileDownloadTask.TaskSnapshot. */
    public static class a_2 {
        private final long _transferred;
        private final long _total;

        public a_2(long transferred, long total) {
            _transferred = transferred;
            _total = total;
        }

        /** Bytes downloaded so far. */
        public long a() {
            return _transferred;
        }

        /** Total bytes to download. */
        public long b() {
            return _total;
        }
    }
}
