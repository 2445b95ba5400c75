/*
 * Contract for requesting runtime permissions, either with a callback for one request or by
 * request code, plus a result callback that can be set separately.
 */
package pl.torvavik.base.android.activities;

import android.support.annotation.NonNull;

public interface IOnRequestPermissions {
    interface PermissionResultCallback
    {
        void onRequestPermissionsResult(@NonNull String[] permissions, @NonNull String[] grantResults);
    }
    void requestPermissionWithCallback(PermissionResultCallback callback, String[] permissions);
    void setOnPermissionCallback(PermissionResultCallback callback);
    void requestPermissions(String[] permissions, int requestCode);
}
