/*
 * Base for an asynchronous task run against one item. A subclass supplies execute, and the task
 * code, item, listener and priority it needs are fixed at construction. The two inform methods
 * post completion or failure to the UI thread through the listener's executor processor. There the
 * listener receives the task code, the item and, on error, the exception.
 */
package pl.torvavik.projects.android.common.dao.items;

import pl.torvavik.projects.android.common.dao.ItemTaskObserver;
import pl.torvavik.projects.android.datezone.dao.Profile;
import pl.torvavik.projects.android.datezone.dao.TaskPriority;
import pl.torvavik.projects.android.datezone.uncleaned.listcontracts.ExecutorTaskListener;

public abstract class ItemTask<I extends Item> implements ItemTaskObserver {
    private int _itemTaskCode;
    private I _item;
    private ExecutorTaskListener _iOnItemTask;
    private int _taskPriority;

    public int getItemTaskCode() {
        return _itemTaskCode ;
    }

    public ExecutorTaskListener getIOnItemTask () {
        return  _iOnItemTask;
    }

    public I getItem() {
        return this._item;
    }

    public int getPriority() {
        return _taskPriority;
    }

    /**
     * The private no-argument constructor means every subclass must call the four-argument one.
     */
    private ItemTask() {
        super();
    }

    public ItemTask(int itemTaskCOde, I item, ExecutorTaskListener iOnItemTask,
                    @TaskPriority int taskPriority) {
        _itemTaskCode = itemTaskCOde;
        _item = item;
        _iOnItemTask = iOnItemTask;
        _taskPriority = taskPriority;
    }

    @Override
    public final void informTaskDone(
            @Profile.ProfileTasks int itemTask) {

        getIOnItemTask().getExecutorProcessor().executeOnUIThread(new Runnable() {
            @Override
            public void run() {
                getIOnItemTask().onItemTaskDone(itemTask, getItem());
            }
        });

    }

    @Override
    public final void informTaskError (int itemTaskCode, Exception e) {

        getIOnItemTask().getExecutorProcessor().executeOnUIThread(new Runnable() {
            @Override
            public void run () {
                getIOnItemTask().onItemTaskError(itemTaskCode, getItem(), e);
            }
        });

    }

    public abstract void execute();
}
