package pl.torvavik.projects.android.common.dao;

/**
 * Told when a task on an item is done or failed, by the task's code.
 */
public interface ItemTaskObserver {

    void informTaskDone(int itemTask);

    void informTaskError(int itemTaskCode, Exception e);
}
