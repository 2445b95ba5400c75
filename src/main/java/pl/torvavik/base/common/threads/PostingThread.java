/*
 * Contract for a pausable worker thread that queues runnables, optionally delayed and watched by a
 * PostListener, and exposes its lifecycle: pause, resume, finish, an exit hook and state checks.
 */
package pl.torvavik.base.common.threads;

import pl.torvavik.projects.android.datezone.uncleaned.listcontracts.PostListener;

public interface PostingThread {

    String getName();

    boolean isPaused();

    boolean isRunning();

    boolean isCanceled();

    boolean isDone();

    boolean isPostPollEmpty();

    boolean postDelayedNoCallBack(Runnable runnable,long delayMs);

    boolean postDelayed(PostListener iPoster,final Runnable runnable,long delayMs);

    boolean post(PostListener iPoster,final Runnable runnable);

    void pauseAction();

    void resumeAction();

    void finish();

    void onThreadExit();
}
