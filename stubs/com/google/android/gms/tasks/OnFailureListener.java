// Stand-in for com.google.android.gms.tasks.OnFailureListener of Google Play services.
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
