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
    private final List<Runnable> _onEnd = new ArrayList<>();
    private final List<OnProgressListener<? super TResult>> _progressListeners = new ArrayList<>();
    private boolean _complete;
    private TResult _result;
    private Exception _exception;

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

    private synchronized void complete(TResult result, Exception exception) {
        _result = result;
        _exception = exception;
        _complete = true;
        for (Runnable r : _onEnd) {
            _mainHandler.post(r);
        }
        _onEnd.clear();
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

    private synchronized void whenComplete(Runnable r) {
        if (_complete) {
            _mainHandler.post(r);
        } else {
            _onEnd.add(r);
        }
    }

    @Override
    public synchronized boolean isComplete() {
        return _complete;
    }

    @Override
    public synchronized boolean isSuccessful() {
        return _complete && _exception == null;
    }

    @Override
    public synchronized TResult getResult() {
        if (!_complete) {
            throw new IllegalStateException("Task is not yet complete");
        }
        if (_exception != null) {
            throw new RuntimeException(_exception);
        }
        return _result;
    }

    @Override
    public synchronized Exception getException() {
        return _exception;
    }

    @Override
    public StorageTask<TResult> addOnCompleteListener(final OnCompleteListener<TResult> listener) {
        whenComplete(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(StorageTask.this);
            }
        });
        return this;
    }

    @Override
    public StorageTask<TResult> addOnSuccessListener(final OnSuccessListener<? super TResult> listener) {
        whenComplete(new Runnable() {
            @Override
            public void run() {
                if (isSuccessful()) {
                    listener.onSuccess(_result);
                }
            }
        });
        return this;
    }

    @Override
    public StorageTask<TResult> addOnFailureListener(final OnFailureListener listener) {
        whenComplete(new Runnable() {
            @Override
            public void run() {
                if (_exception != null) {
                    listener.onFailure(_exception);
                }
            }
        });
        return this;
    }

    /** The local transfer cannot be paused, so paused listeners are never called. */
    public StorageTask<TResult> addOnPausedListener(OnPausedListener<? super TResult> listener) {
        return this;
    }

    public synchronized StorageTask<TResult> addOnProgressListener(OnProgressListener<? super TResult> listener) {
        if (!_complete) {
            _progressListeners.add(listener);
        }
        return this;
    }
}
