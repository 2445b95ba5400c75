/*
 * One listener object that can be registered for the success, failure, completion, progress and
 * pause events of a storage task; progress and pause are printed to standard output, while failure
 * and completion are ignored.
 */
package pl.torvavik.os.android.firebase;

import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.e.e;
import com.google.firebase.e.f;
import com.google.firebase.e.m;

public class UploadTaskListener implements OnCompleteListener<m.a_2>,
        OnFailureListener, OnSuccessListener<m.a_2> , e<m.a_2>, f<m.a_2> {
    @Override
    public void onSuccess(m.a_2 taskSnapshot) {
        taskSnapshot.h();
    }

    @Override
    public void onFailure(@NonNull Exception e) {
    }

    @Override
    public void onComplete(@NonNull Task<m.a_2> task) {
    }

    @Override
    public void onProgress(m.a_2 taskSnapshot) {
        // Multiplying by 100.0 first forces double division, so values of 1 and 4 print 25.0; a
        // zero divisor gives Infinity or NaN instead of throwing.
        double progress = (100.0 * taskSnapshot.a())
                / taskSnapshot.b();
        System.out.println("Upload is " + progress + "% done");
        taskSnapshot.f();
        boolean pause = false;
    }

    @Override
    public void onPaused(m.a_2 taskSnapshot) {
        System.out.println("Upload is paused");
    }

}
