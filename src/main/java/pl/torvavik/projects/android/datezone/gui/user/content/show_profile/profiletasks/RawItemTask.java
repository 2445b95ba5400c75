/*
 * Base task that fetches one URL for an item and hands the raw HTTP response back to the task
 * listener. The constructor captures the item's query for the task code. execute wraps the url and
 * that query in a RawRunnable, with this task as callback and config provider, and submits it at
 * the task's priority to the listener's executor. Responses are forwarded to onItemRawTaskDone on
 * the UI thread, and errors to informTaskError. Cookies, context, settings and the executor all
 * come from the listener.
 */
package pl.torvavik.projects.android.datezone.gui.user.content.show_profile.profiletasks;

import android.content.Context;

import pl.torvavik.base.common.network.http.HttpRawResponse;
import pl.torvavik.base.common.network.runnables.RawRunnable;
import pl.torvavik.base.common.threads.executor.PriorityExecutor;
import pl.torvavik.os.settings.AppConfig;
import pl.torvavik.projects.android.common.dao.items.Item;
import pl.torvavik.projects.android.common.dao.items.ItemTask;
import pl.torvavik.projects.android.datezone.dao.Profile;
import pl.torvavik.projects.android.datezone.dao.TaskPriority;
import pl.torvavik.projects.android.datezone.uncleaned.listcontracts.ExecutorTaskListener;

public class RawItemTask<I extends Item> extends ItemTask<I> implements RawRunnable.Callback, RawRunnable.ConfigProvider {

    /**
     * @return - true if rewrite set
     */
    public boolean isQueryRewrite() {
        // Only records that rewriteTaskQuery was called; nothing in this class reads it.
        return _queryRewrite;
    }

    /**
     * query custom rewrite
     */
    private String _taskQuery;

    /**
     * status of rewrite query
     */
    private boolean _queryRewrite;

    /**
     * rewrite the query for task
     * @param taskQuery query to rewrite
     */
    protected void rewriteTaskQuery(String taskQuery) {
        // This must be called before execute, which reads _taskQuery when it builds the runnable;
        // a later call changes nothing for a request already sent.
        _taskQuery = taskQuery;
        _queryRewrite = true;
    }

    public RawItemTask(int ItemTaskCode, I item, ExecutorTaskListener<I> iOnItemTask) {
        this(ItemTaskCode, item, iOnItemTask, TaskPriority.NORMAL);
    }

    public RawItemTask(int itemTaskCode, I item, ExecutorTaskListener<I> iiOnItemTask,@TaskPriority int priority) {
        super(itemTaskCode, item, iiOnItemTask,priority);
        // The query is captured once, here, so later changes to the item's query are not seen
        // unless rewriteTaskQuery replaces it.
        _taskQuery = getItem().getTaskQuery(getItemTaskCode());
    }


    @Override
    public void execute() {
        // The task code doubles as the runnable's code, so the code later passed to onRawResponse
        // and onError is this task's code.
        RawRunnable rr = new RawRunnable(this, getItem().getTaskUrl(getItemTaskCode()), _taskQuery, getItemTaskCode());
        getIOnItemTask().getExecutorProcessor().execute(rr,getPriority());
    }

    @Override
    public void onRawResponse(int code, HttpRawResponse rawResponse) {
        informRawTaskDone(code, rawResponse);
    }

    @Override
    public void onError(int code, Exception e) {
        informTaskError(code, e);
    }

    @Override
    public String getCookies() {
        return getIOnItemTask().getCookies();
    }

    @Override
    public Context getRRContext() {
        return getIOnItemTask().getContext();
    }

    @Override
    public AppConfig getSettings() {
        return getIOnItemTask().getSettings();
    }

    /**
     * informs raw task done on UI thread
     *
     * @param itemTaskCode - id of task (profile)
     * @param httpRawResponse   - the result to be informed
     * @apiNote will run onItemRawTaskDone() on UiThread
     */
    public final void informRawTaskDone(@Profile.ProfileTasks final int itemTaskCode,final HttpRawResponse httpRawResponse) {
        // Posting through the executor makes the listener's onItemRawTaskDone run on the UI
        // thread. The code and response are final so the Runnable can capture them, and the method
        // is final so subclasses cannot skip this hop.
        getExecutorProcessor().executeOnUIThread(new Runnable() {
            @Override
            public void run() {
                getIOnItemTask().onItemRawTaskDone(itemTaskCode,RawItemTask.this.getItem(),httpRawResponse);
            }
        });
    }

    @Override
    public PriorityExecutor getExecutorProcessor() {
        return getIOnItemTask().getExecutorProcessor();
    }

}
