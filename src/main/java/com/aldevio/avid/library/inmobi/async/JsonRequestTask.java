/*
 * Base for an AsyncTask whose subclass supplies doInBackground and returns a String. That result
 * goes through onPostExecute to notifyListener, which tells the single registered TaskListener
 * that the task has finished. JsonSource is the object a subclass reads its JSON from and hands
 * received JSON to. The package-private test hooks run the background work and deliver a result
 * directly, without the AsyncTask machinery.
 */
package com.aldevio.avid.library.inmobi.async;

import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.VisibleForTesting;

import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;

public abstract class JsonRequestTask extends AsyncTask {
    private TaskListener listener;
    protected final JsonSource source;

    @Override
    protected void onPostExecute(Object s) {
        // The background result must be a String; any other type throws ClassCastException here on
        // the main thread.
        notifyListener((String) s);
    }

    public JsonRequestTask(JsonSource source) {
        this.source = source;
    }

    public void setListener(TaskListener listener) {
        this.listener = listener;
    }

    public TaskListener getListener() {
        return this.listener;
    }

    public JsonSource getSource() {
        return this.source;
    }

    public void executeTask(ThreadPoolExecutor executor) {
        // Run on the given executor where the platform supports it, else fall back to the default one
        if (Build.VERSION.SDK_INT > 11) {
            executeOnExecutor(executor);
        } else {
            execute();
        }
    }

    /**
     * Only the task itself reaches the listener; the string is not forwarded, so a listener learns
     * the outcome through the task or its source.
     */
    protected void notifyListener(String string) {
        if (this.listener != null) {
            this.listener.onTaskComplete(this);
        }
    }

    @VisibleForTesting
    String getBackgroundResult() {
        return (String) doInBackground();
    }

    @VisibleForTesting
    void postResult(String data) {
        notifyListener(data);
    }

    public interface TaskListener {
        void onTaskComplete(JsonRequestTask jsonRequestTask);
    }

    public interface JsonSource {
        void onJsonReceived(JSONObject jSONObject);

        JSONObject getJson();
    }
}
