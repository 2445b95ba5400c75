// Stand-in for com.google.firebase.storage.OnPausedListener of the Firebase SDK (the app also names it
// com.google.firebase.e.f, which extends this).
package com.google.firebase.storage;

public interface OnPausedListener<ProgressT> {
    void onPaused(ProgressT state);
}
