/*
 * Upload listener whose completion handler only defers to UploadTaskListener.onComplete, which
 * does nothing.
 */
package pl.torvavik.os.android.firebase;

import android.support.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.firebase.e.m;

public class SimpleUploadTaskListener extends UploadTaskListener{
    @Override
    public void onComplete(@NonNull Task<m.a_2> task) {
        super.onComplete(task);
    }
}
