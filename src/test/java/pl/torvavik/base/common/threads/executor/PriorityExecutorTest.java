/*
 * Checks that PoolApp's PriorityExecutor runs max-priority tasks on its pool threads and, once
 * those are all busy, on a new thread; the two kinds are told apart by thread name prefix. Five
 * tasks each record their thread name and then block on one latch, so no pool thread frees up
 * before all five have started.
 */
package pl.torvavik.base.common.threads.executor;

import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import pl.torvavik.base.android.applications.PoolApp;

@RunWith(RobolectricTestRunner.class)
@Config(application = PoolApp.class)
public class PriorityExecutorTest {

    /** A task goes to its priority's pool; once that pool is all busy, to a fresh thread. */
    @Test
    public void busyPoolHandsTheTaskToAFreshThread() throws Exception {
        PriorityExecutor executor = PoolApp.pEx(RuntimeEnvironment.getApplication());
        CountDownLatch release = new CountDownLatch(1);
        // Appended to from several task threads, so each add synchronizes on the list itself.
        List<String> names = new ArrayList<>();
        CountDownLatch started = new CountDownLatch(5);
        for (int i = 0; i < 5; i++) {
            executor.execute(() -> {
                synchronized (names) {
                    names.add(Thread.currentThread().getName());
                }
                started.countDown();
                try {
                    release.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
            }, Thread.MAX_PRIORITY);
            // Waits up to 2 s until task i has recorded its thread, so tasks are offered one at a
            // time onto busy threads; this is not needed after the last one.
            if (i < 4) {
                // let the pool take the task before the next one is offered
                long until = System.currentTimeMillis() + 2000;
                while (names.size() <= i && System.currentTimeMillis() < until) {
                    Thread.sleep(5);
                }
            }
        }
        assertTrue(started.await(5, TimeUnit.SECONDS));
        // Frees the blocked tasks, which otherwise hold their threads for up to 5 s.
        release.countDown();
        int pooled = 0, fresh = 0;
        for (String name : names) {
            if (name.startsWith("MaxPriorityPoolThread")) pooled++;
            if (name.startsWith("PriorityExecutorThread")) fresh++;
        }
        // Expects four tasks on pool threads and the fifth on a fresh thread; the list of names is
        // the failure message.
        assertTrue(names.toString(), pooled == 4 && fresh == 1);
    }
}
