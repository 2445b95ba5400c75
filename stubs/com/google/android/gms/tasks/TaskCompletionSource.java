// Stand-in for com.google.android.gms.tasks.TaskCompletionSource of Google Play services: the producer
// side of a Task; the other stand-ins complete their tasks through it.
package com.google.android.gms.tasks;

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
    }
}
