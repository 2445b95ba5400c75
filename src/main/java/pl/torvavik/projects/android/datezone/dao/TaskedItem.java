/*
 * Marks an Item that can run a numbered task and report to a listener typed like the item.
 */
package pl.torvavik.projects.android.datezone.dao;

import pl.torvavik.projects.android.common.dao.items.Item;
import pl.torvavik.projects.android.datezone.uncleaned.listcontracts.ExecutorTaskListener;

public interface TaskedItem<I> extends Item<I> {
    void executeTask(int taskId, ExecutorTaskListener<I> taskListener);
}
