// Stand-in for com.google.android.gms.tasks.OnSuccessListener of Google Play services.
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
