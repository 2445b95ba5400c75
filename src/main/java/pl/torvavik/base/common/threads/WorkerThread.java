/*
 * A pausable thread that alternates between a subclass's doWork step and running at most one
 * queued runnable per loop pass. The post methods enqueue runnables into a LinkedList guarded by
 * _queLock; each entry carries an optional weakly held PostListener, a delay, and a flag routing
 * it through the subclass's runRunnable. Lifecycle state is guarded separately by this object's
 * monitor: the constructor leaves the thread PAUSED, so resumeAction, or startNotStarted(true),
 * must follow start before any work happens, and finish sets CANCELED. On exit the queue is
 * drained, onThreadExit runs, and the state becomes DONE, after which posts are rejected.
 */
package pl.torvavik.base.common.threads;

import ch.qos.logback.classic.Logger;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.Queue;

import pl.torvavik.base.common.collections.ObjectBuffer;
import pl.torvavik.base.common.constrains.constants.ByteSymbols;
import pl.torvavik.base.common.logging.core.RootLogger;
import pl.torvavik.projects.android.datezone.uncleaned.listcontracts.PostListener;

public abstract class WorkerThread extends Thread implements PostingThread {
    /**
     * Default name prefix, used when the constructor gets a null name.
     */
    public final static String THREAD_NAME = "workerThread";

    private static Logger getRootLogger() {
        return RootLogger.get().getRootLogger();
    }

    protected boolean isStrictDebugEnabled() {
        return RootLogger.get().isStrictDebugEnabled();
    }

    /**
     * NEW is only the field's initial value, since the constructor switches straight to PAUSED;
     * DONE is final because setThreadState refuses to leave it.
     */
    public enum ThreadState {
        NEW,
        PAUSED,
        CANCELED,
        RUNNING,
        DONE,
    }

    private ThreadState _threadState = ThreadState.NEW;

    /**
     * Volatile because setAllowDumpQue writes it without taking any lock, while dumpQue reads it
     * under _queLock.
     */
    private volatile boolean _allowDumpQue;

    /**
     * Returns false and keeps the current state when the thread is already DONE or newState is
     * null, so once DONE no path through here changes the state; only the private setStateDone
     * skips this check.
     */
    protected final synchronized boolean setThreadState(ThreadState newState) {
        if (!isDone() && newState != null) {
            if(isStrictDebugEnabled()) {
                getRootLogger().trace("changing thread {} state to new: {}",
                                             getName(), newState.name());
            }
            _threadState = newState;
            return true;
        } else {
            // we don't allow to set new state when thread is finished
            getRootLogger().error("tried to change thread {} to state {} while it's already DONE OR new state NULL!!!", getName(),
                    newState != null ? newState.name() : null);
        }
        return false;
    }

    /**
     * Unchecked write used only during exit; its callers hold _queLock, so post, which tests
     * isDone under the same lock, cannot enqueue between the last emptiness check and DONE.
     */
    private void setStateDone() {
        _threadState = ThreadState.DONE;
    }

    @Override
    public boolean isPaused() {
        return getThreadState().equals(ThreadState.PAUSED);
    }

    @Override
    public boolean isRunning() {
        return getThreadState().equals(ThreadState.RUNNING);
    }

    @Override
    public boolean isCanceled() {
        return getThreadState().equals(ThreadState.CANCELED);
    }

    @Override
    public boolean isDone() {
        return getThreadState().equals(ThreadState.DONE);
    }

    public ThreadState getThreadState() {
        return _threadState;
    }

    public WorkerThread() {
        this(null);
    }

    public WorkerThread(String name) {
        setDefaultName(name);
        setThreadState(ThreadState.PAUSED);
    }

    private void setDefaultName(String name) {
        // Example: a null name at 15:07 gives "workerThread", then ByteSymbols.UNDERSCORE_STRING,
        // then "3:7", because Calendar.HOUR counts on a 12-hour clock and neither field is
        // zero-padded; threads created in the same minute share a name.
        String tName = (name == null ? THREAD_NAME : name) + ByteSymbols.UNDERSCORE_STRING + generateID();
        setName(tName);
    }

    private String generateID() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        int hours = c.get(Calendar.HOUR);
        int minutes = c.get(Calendar.MINUTE);
        return hours + ":" + minutes;
    }

    /**
     * Acts only on a thread still in Thread.State.NEW, so a call on an already started thread does
     * nothing, including the resume; with resume false, run stays blocked in waitUntilResumed
     * until resumeAction is called.
     */
    public synchronized WorkerThread startNotStarted(boolean resume) {

        if (getState() == Thread.State.NEW) {
            start();
            if (resume) {
                resumeAction();
            }
        }
        return this;
    }

    public WorkerThread startNotStarted() {
        return this.startNotStarted(false);
    }

    @Override
    public void run() {
        // Each pass blocks while PAUSED, runs one doWork step, then handles at most one queued
        // post; CANCELED is checked only between passes, so finish takes effect after the current
        // pass.
        while (!isCanceled()) {
            try {
                waitUntilResumed();
                doWork();
                postRunnable();
            } catch (InterruptedException e) {
                // An interrupt does not end the loop; only CANCELED does, and this hook decides
                // what else happens.
                onThreadInterrupted();
            }
        }
        onThreadExitInternal();
    }

    /**
     * Called on the worker thread when waitUntilResumed or doWork throws InterruptedException;
     * empty by default.
     */
    protected void onThreadInterrupted() {}

    /**
     * Subclass hook run on the worker thread after the exit drain; an exception from it is logged
     * and does not stop the state from becoming DONE.
     */
    @Override
    public void onThreadExit() {}

    /**
     * Each step has its own try so a failing drain still reaches onThreadExit. The finally marks
     * DONE, if the drain did not already, and sets this thread's interrupt flag; post rejects new
     * work once DONE.
     */
    private final void onThreadExitInternal() {
        try {
            getRootLogger().debug("FINALIZING THREAD {} UPON EXIT",
                    getName());
            try {
                getRootLogger().debug("THREAD {} UPON EXIT -> ENTERING emptyPostQue()...",
                        getName());
                emptyPostQue();
                getRootLogger().debug("THREAD {} UPON EXIT -< EXIT from emptyPostQue() SUCCESSFUL!",
                        getName());

            } catch (Exception communicatedException) {
                getRootLogger().error("THREAD {} UPON EXIT -< EXIT from emptyPostQue()FAILED: {} ",
                        getName(), communicatedException.getMessage());

                if(getRootLogger().isDebugEnabled()) {
                    communicatedException.printStackTrace();
                }
            }

            try {
                getRootLogger().debug("THREAD {} UPON EXIT -> ENTERING onThreadExit()...",
                        getName());

                onThreadExit();
                getRootLogger().debug("THREAD {} UPON EXIT -> EXIT from onThreadExit() SUCCESSFUL!",
                        getName());
            } catch (Exception communicatedException) {
                getRootLogger().error("THREAD {} UPON EXIT -> EXIT from onThreadExit() FAILED: {} ",
                        getName(), communicatedException.getMessage());

                if(getRootLogger().isDebugEnabled()) {
                    communicatedException.printStackTrace();
                }
            }

            getRootLogger().debug("THREAD {} PROPER EXITING DONE!!!",
                    getName());
        } catch (Exception communicatedException) {
            communicatedException.printStackTrace();
        } finally {
            synchronized (_queLock) {
                setStateDone();
            }
            Thread.currentThread().interrupt();
        }

    }

    /**
     * Runs queued posts one at a time until the queue is empty, then sets DONE in the same locked
     * block as the emptiness check. Entries whose delay has not passed are put back by
     * postRunnable, so the loop keeps spinning until every delay has expired, and entries whose
     * listener was collected are dropped.
     */
    private final void emptyPostQue() {
        getRootLogger().debug("EMPTYING THREAD QUE {} UPON INTERRUPTION",
                getName());

        while (true) {
            synchronized (_queLock) {
                if (isPostPollEmpty()) {
                    setStateDone();
                    break;
                }
            }
            postRunnable();
        }
        getRootLogger().debug("EMPTYING THREAD QUE {} UPON INTERRUPTION FINISHED",
                getName());
    }

    /**
     * Pending posts, guarded by _queLock; post with immediate puts an entry at the head, and
     * postRunnable may put a not-yet-due entry back in the middle.
     */
    private Queue<QueuedPoster> _runnableQue = new LinkedList<>();

    /**
     * Takes the head entry under _queLock but runs it after releasing the lock, which lets other
     * threads keep posting while the runnable executes.
     */
    private void postRunnable() {

        QueuedPoster poster;// retrieve queued poster
        PostListener iPoster = null;
        boolean allowRun = false;

        synchronized (_queLock) {
            poster = _runnableQue != null ? _runnableQue.poll() : null; // get first added
            if (poster != null) {
                final boolean afterDelay = poster.isAfterDelay();
                // Not yet due: put back at index size/2 of the remaining queue and return without
                // running. Example: five entries, polling the head leaves four, so it goes to
                // index 2; with none left it returns to the front and is retried on the next pass.
                if (!afterDelay) { // move to middle
                    final int size = _runnableQue != null ? _runnableQue.size() : 0;
                    final int inHalf = size > 0 ? size / 2 : 0;
                    if (_runnableQue != null && LinkedList.class.isAssignableFrom(_runnableQue.getClass())) {
                        ((LinkedList<QueuedPoster>) _runnableQue).add(inHalf, poster);
                    } else {
                        _runnableQue.add(poster);
                    }
                    return;
                }
            }
        }
        if (poster != null) {
            iPoster = poster.getIPoster();
        }
        // A null listener at post time marks the entry as allowed to run without one; a listener
        // that was given but has since been garbage collected fails both checks, so the already
        // polled entry is dropped unrun.
        allowRun = poster != null && poster.isAllowedRunOnNull();
        // if poster a PostListener is not null or poster is allowed to run
        if (iPoster != null || allowRun) {// run callbacks if posters not NUll
            final Runnable toPost = poster.getRunnable();
            final boolean postOnRunRunnable = poster.isPostOnRunRunnable();
            boolean isValid = true;
            if(iPoster != null) {
                // beforePost can veto the run, in which case afterPost is skipped too.
                isValid = iPoster.beforePost(toPost);
            }
            if (isValid) {
                // Entries posted with runOnRun are handed to the subclass's runRunnable; a false
                // result is only logged, and afterPost still runs.
                if (postOnRunRunnable) {
                    boolean handled = runRunnable(toPost);
                    if (handled) {
                        if(isStrictDebugEnabled()) {
                            getRootLogger().info("RunOnRun handled proper...");
                        }
                    } else {
                        getRootLogger().error("RunOnRun not handled proper!!!");
                    }
                } else {
                    toPost.run();//run posted runnable
                }
                if (iPoster != null) {
                    iPoster.afterPost(toPost);
                }
            }
        }
    }

    /**
     * Until this is called with true, dumpQue throws IllegalStateException.
     */
    protected void setAllowDumpQue(boolean allowDumpQue) {
        _allowDumpQue = allowDumpQue;
    }

    /**
     * Returns, without removing them, the queued runnables whose class is forType or a subtype,
     * read from a snapshot taken under _queLock; any exception while building the array leaves the
     * result null.
     */
    public <R extends Runnable>R[] dumpQue(Class<R> forType) throws IllegalStateException  {
        synchronized (_queLock) {
            if(!_allowDumpQue) throw new IllegalStateException("Que dumping not allowed!!!");
            getRootLogger().debug("Dumping que on request...");
            final int size = _runnableQue.size();
            QueuedPoster[] posters = _runnableQue.toArray(new QueuedPoster[size]);
            Runnable[] runnables;
            try {
                ObjectBuffer<R> rs1 = new ObjectBuffer<>(1);
                if (posters != null) {
                    for (QueuedPoster p : posters) {
                        Runnable runnable = p.getRunnable();
                        if (runnable != null && forType.isAssignableFrom(runnable.getClass())) {
                            rs1.insert((R) runnable);
                        }
                    }
                }
                runnables = rs1.toArray();
            } catch (Exception e) {
                runnables = null;
            }
            return (R[])runnables;
        }
    }

    @Override
    public boolean isPostPollEmpty() {
        // Takes no lock itself; emptyPostQue calls it while holding _queLock.
        return _runnableQue.size() == 0;
    }

    @Override
    public boolean postDelayedNoCallBack(Runnable runnable,long delayMs) {
        // A null listener lets the entry run with no callback able to veto or follow it.
        return post(null, runnable, false, delayMs, false);
    }

    public boolean postNoCallBack(Runnable runnable) {
        return post(null, runnable, false, 0,false);
    }
    public boolean postRunNoCallBack(Runnable runnable) {
       // Like postNoCallBack, but the runnable is passed to runRunnable instead of being run
       // directly.
       return post(null, runnable, false, 0,true);
    }

    public boolean postImmediate(PostListener iPoster, Runnable runnable) {
        // Puts the entry at the head of the queue, ahead of everything already waiting.
        return post(iPoster, runnable, true, 0, false);
    }

    @Override
    public boolean postDelayed(final PostListener iPoster, Runnable runnable,
                               final long delayMs) {
        return post(iPoster, runnable, false, delayMs, false);
    }

    /**
     * Guards _runnableQue and the exit transition to DONE; separate from this object's monitor,
     * which guards the pause and resume wait.
     */
    private final Object _queLock = new Object();

    @Override
    public boolean post(final PostListener iPoster, final Runnable runnable) {
        return post(iPoster, runnable, false, 0, false);
    }

    /**
     * Returns false when this worker is interrupted or DONE, or when the queue rejects the entry;
     * delayMs counts from the moment the entry is created here.
     */
    public boolean post(final PostListener iPoster, final Runnable runnable,boolean immediate,
                        long delayMs, boolean runOnRun) {
        synchronized (_queLock) {
            // Tests this worker's interrupt flag and DONE state, which are set when the thread
            // exits, so posts after exit return false.
            boolean canAdd = !isInterrupted() && !isDone(); // allow adding new if not interrupted
            if (canAdd) { // add queExec
                final QueuedPoster poster = new QueuedPoster(iPoster, runnable, delayMs).setPostOnRunRunnable(runOnRun);
                // put first in case of immediate
                if (immediate && _runnableQue != null && LinkedList.class.isAssignableFrom(_runnableQue.getClass())) {
                    ((LinkedList<QueuedPoster>) _runnableQue).addFirst(poster);
                    canAdd = true;
                } else {
                    canAdd = _runnableQue != null && _runnableQue.add(poster);
                }
            }
            return canAdd;
        }

    }

    /**
     * One queued post. The listener is held weakly, so a queue entry does not keep its listener
     * reachable, and allowRunOnNull records that no listener was given, telling that case apart
     * from a listener collected later.
     */
    private class QueuedPoster {

        private  Runnable runnable;
        private  WeakReference<PostListener> posterRef; // not null to allow run on him
        private final boolean allowRunOnNull;
        private final long delayMs;
        private final long postTimeMillis;
        boolean runOnRun = false;

        public boolean isPostOnRunRunnable() {
            return runOnRun;
        }

        public QueuedPoster setPostOnRunRunnable(boolean postOnHandler) {
            this.runOnRun = postOnHandler;
            return this;
        }

        public QueuedPoster(PostListener iPoster, final Runnable runnable,
                            final long delayMs) {
            this.allowRunOnNull = iPoster == null;
            this.posterRef = new WeakReference<>(iPoster);
            this.runnable = runnable;
            this.delayMs = delayMs;
            postTimeMillis = System.currentTimeMillis();
        }

        public PostListener getIPoster() {
            return posterRef.get();
        }

        public Runnable getRunnable() {
            return runnable;
        }

        public boolean isAllowedRunOnNull() {
            return this.allowRunOnNull;
        }

        public long getDelayMs() {
            return delayMs;
        }

        public boolean isAfterDelay() {
            // Due only strictly after post time plus delay. Example: posted at 1000 ms with delay
            // 0, it is not due at 1000 but is at 1001, so even an undelayed entry handled within
            // the same millisecond is moved to the middle once.
            return this.postTimeMillis == 0 || System.currentTimeMillis() > (postTimeMillis + getDelayMs());
        }

    }

    @Override
    public synchronized void pauseAction() {
        // Ignored once CANCELED, so a pause cannot hold back a thread that finish has told to
        // stop.
        if (isCanceled()) return;
        setThreadState(ThreadState.PAUSED);
        getRootLogger().trace("THREAD {} state set PAUSED", getName());
    }

    @Override
    public synchronized void resumeAction() {
        resumeActionWithNewState(ThreadState.RUNNING);
    }

    /**
     * Records whether the thread was PAUSED before switching and only then calls notifyAll on this
     * monitor, waking waitUntilResumed; the state change itself is refused once DONE.
     */
    public synchronized void resumeActionWithNewState(ThreadState newState) {
        boolean paused = isPaused();
        setThreadState(newState);
        if (paused) {
            getRootLogger().trace("THREAD {} new state set to {}",
                    getName(),newState.name());
            notifyAll();
        }
    }

    /**
     * Runs entries posted with runOnRun and returns whether the runnable was handled.
     */
    protected  abstract boolean runRunnable(Runnable runnable);

    /**
     * Waits on this object's monitor, which resumeActionWithNewState notifies; the loop re-checks,
     * so the thread stays blocked while the state is still PAUSED after a wake-up.
     */
    private synchronized void waitUntilResumed() throws InterruptedException {
        while (isPaused()) {
            getRootLogger().trace("THREAD {} state set to RESUMED", getName());
            wait();
        }
    }

    @Override
    public synchronized void finish() {
        // Sets CANCELED and wakes a paused thread; that thread still finishes its current pass,
        // one doWork and one post, before leaving the loop for the exit sequence.
        resumeActionWithNewState(ThreadState.CANCELED);
    }

    /**
     * One unit of subclass work, called on each pass before a queued post is handled; throwing
     * InterruptedException skips that pass's post.
     */
    protected abstract void doWork() throws InterruptedException;
}
