// Stand-in for com.google.firebase.storage.OnProgressListener of the Firebase SDK (the app also names it
// com.google.firebase.e.e, which extends this).
package com.google.firebase.storage;

public interface OnProgressListener<ProgressT> {
    void onProgress(ProgressT state);
}
