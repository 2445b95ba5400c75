// Stand-in for com.google.android.gms.tasks.TaskCompletionSource of Google Play services: the producer
// side of a Task; the other stand-ins complete their tasks through it.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class TaskCompletionSource<TResult> {

    private final SourceTask _task = new SourceTask();

    public Task<TResult> getTask() {
        return _task;
    }

    public void setResult(TResult result) {
        _task.complete(result, null);
    }

    public void setException(Exception e) {
        _task.complete(null, e);
    }

    private class SourceTask extends Task<TResult> {
        private boolean _complete;
        private TResult _result;
        private Exception _exception;
        private final List<Runnable> _pending = new ArrayList<>();

        synchronized void complete(TResult result, Exception exception) {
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

        private void post(Runnable r) {
            new Handler(Looper.getMainLooper()).post(r);
        }

        private synchronized void whenComplete(Runnable r) {
            if (_complete) {
                post(r);
            } else {
                _pending.add(r);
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
        public Task<TResult> addOnCompleteListener(final OnCompleteListener<TResult> listener) {
            whenComplete(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(SourceTask.this);
                }
            });
            return this;
        }

        @Override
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

        @Override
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
}
