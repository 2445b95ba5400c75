// Stand-in for com.google.firebase.storage.StorageTask of the Firebase SDK: a Task that runs its
// transfer on a worker thread and tells its listeners (on the main thread) about progress and the end.
package com.google.firebase.storage;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

public abstract class StorageTask<TResult> extends Task<TResult> {

    private final Handler _mainHandler = new Handler(Looper.getMainLooper());
    private final List<OnProgressListener<? super TResult>> _progressListeners = new ArrayList<>();

    /** Does the transfer on the worker thread and returns the final snapshot. */
    protected abstract TResult run() throws Exception;

    protected void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                TResult result = null;
                Exception exception = null;
                try {
                    result = StorageTask.this.run();
                } catch (Exception e) {
                    exception = e;
                }
                complete(result, exception);
            }
        }, "StorageTask").start();
    }

    protected void notifyProgress(final TResult snapshot) {
        final List<OnProgressListener<? super TResult>> listeners;
        synchronized (this) {
            listeners = new ArrayList<>(_progressListeners);
        }
        _mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (OnProgressListener<? super TResult> l : listeners) {
                    l.onProgress(snapshot);
                }
            }
        });
    }

    @Override
    public StorageTask<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        super.addOnCompleteListener(listener);
        return this;
    }

    @Override
    public StorageTask<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        super.addOnSuccessListener(listener);
        return this;
    }

    @Override
    public StorageTask<TResult> addOnFailureListener(OnFailureListener listener) {
        super.addOnFailureListener(listener);
        return this;
    }

    /** The local transfer cannot be paused, so paused listeners are never called. */
    public StorageTask<TResult> addOnPausedListener(OnPausedListener<? super TResult> listener) {
        return this;
    }

    public synchronized StorageTask<TResult> addOnProgressListener(OnProgressListener<? super TResult> listener) {
        if (!isComplete()) {
            _progressListeners.add(listener);
        }
        return this;
    }
}
