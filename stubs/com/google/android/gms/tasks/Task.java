// Stand-in for com.google.android.gms.tasks.Task of Google Play services (not served by any registry):
// an asynchronous result whose listeners run on the main thread once it completes.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Completed once through complete, after which listeners run on the main thread as in the real
 * Task; cancellation and executor overloads are absent.
 */
public abstract class Task<TResult> {

    private boolean _complete;
    private TResult _result;
    private Exception _exception;
    private final List<Runnable> _pending = new ArrayList<>();

    /** Ends the task once; the listeners added so far run on the main thread. */
    protected synchronized void complete(TResult result, Exception exception) {
        if (_complete) {
            throw new IllegalStateException("Task is already complete");
        }
        _result = result;
        _exception = exception;
        _complete = true;
        for (Runnable r : _pending) {
            post(r);
        }
        _pending.clear();
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private synchronized void whenComplete(Runnable r) {
        if (_complete) {
            post(r);
        } else {
            _pending.add(r);
        }
    }

    public synchronized boolean isComplete() {
        return _complete;
    }

    public synchronized boolean isSuccessful() {
        return _complete && _exception == null;
    }

    public synchronized TResult getResult() {
        if (!_complete) {
            throw new IllegalStateException("Task is not yet complete");
        }
        if (_exception != null) {
            // The real Task wraps a failure in RuntimeExecutionException here, not a plain
            // RuntimeException.
            throw new RuntimeException(_exception);
        }
        return _result;
    }

    public synchronized Exception getException() {
        return _exception;
    }

    public Task<TResult> addOnCompleteListener(final OnCompleteListener<TResult> listener) {
        whenComplete(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(Task.this);
            }
        });
        return this;
    }

    public Task<TResult> addOnSuccessListener(final OnSuccessListener<? super TResult> listener) {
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

    public Task<TResult> addOnFailureListener(final OnFailureListener listener) {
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
}
