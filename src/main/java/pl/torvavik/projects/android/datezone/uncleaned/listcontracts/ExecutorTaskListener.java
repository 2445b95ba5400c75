/*
 * Host contract for tasks run on a PriorityExecutor: it supplies the root view, executor,
 * settings, context and cookies, shows progress, and receives results keyed by an int mode and a
 * reference of type T.
 */
package pl.torvavik.projects.android.datezone.uncleaned.listcontracts;

import android.content.Context;
import android.view.View;

import pl.torvavik.base.common.annotations.threads.NonCallerThread;
import pl.torvavik.base.common.threads.executor.PriorityExecutor;
import pl.torvavik.monitoring.IHttpRawResponse;
import pl.torvavik.os.settings.AppConfig;

public interface ExecutorTaskListener<T> {
	View getRootView();
	PriorityExecutor getExecutorProcessor();
	void setProgress(PriorityExecutor task, String message);

	@NonCallerThread
	void onItemTaskDone(int mode, T reference);
	@NonCallerThread
	void onItemTaskError(int mode, T reference, Exception executionError);

    @NonCallerThread
    void onItemRawTaskDone(int mode, T reference, IHttpRawResponse response);

    AppConfig getSettings();

	Context getContext();
	void requestInvalidateActionView(View view);

    String getCookies();
}
