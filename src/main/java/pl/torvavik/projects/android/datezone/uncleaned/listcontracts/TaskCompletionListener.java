/*
 * Receives a task's result as T, returns a boolean, and can ask for the task to be repeated.
 */
package pl.torvavik.projects.android.datezone.uncleaned.listcontracts;

public interface TaskCompletionListener<T> {
    boolean onTaskComplete(T taskReturn);
    void repeatTask();
}
