/*
 * Tests task runners under Robolectric: an event loop fed by two producer threads, a closed loop
 * whose tasks go to the fallback loop's thread, the background dispatcher, and each kind of
 * dispatching executor. Cross-thread results are awaited through futures with a five-second limit.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaskRunnersTest {
    /** A loop run by the thread that made it. */
    static final class OwnLoop extends EventLoop {
        /**
         * Captured when the loop is constructed, so the test thread that builds it is its thread.
         */
        final Thread thread = Thread.currentThread();

        @Override
        public Thread getThread() {
            return thread;
        }
    }

    @Test
    public void eventLoopRunsTasksFromTwoThreadsOnceInOrder() throws Exception {
        OwnLoop loop = new OwnLoop();
        List<String> ran = Collections.synchronizedList(new ArrayList<>());
        Thread[] producers = new Thread[2];
        for (int p = 0; p < 2; p++) {
            String name = "p" + p;
            producers[p] = new Thread(() -> {
                for (int i = 0; i < 50; i++) {
                    String task = name + ":" + i;
                    loop.enqueue(() -> ran.add(task));
                }
            });
            producers[p].start();
        }
        // Producers may still be enqueueing, so this keeps draining until a call returns non-zero
        // and both producers have ended.
        while (loop.processNextEvent() == 0 || producers[0].isAlive() || producers[1].isAlive()) { }
        // A producer can enqueue after the last non-zero call and then end before its liveness
        // check, so the loop is drained once more.
        while (loop.processNextEvent() == 0) { }
        assertEquals(100, ran.size());
        for (int p = 0; p < 2; p++) {
            int next = 0;
            // Filtering by prefix lets the two producers interleave while each one's tasks must
            // appear in enqueue order, 0 to 49, once each.
            for (String task : ran) if (task.startsWith("p" + p + ":")) assertEquals("p" + p + ":" + next++, task);
            assertEquals(50, next);
        }
        assertTrue(loop.isEmpty());
        assertEquals(Long.MAX_VALUE, loop.processNextEvent());
    }

    @Test
    public void closedLoopHandsTasksToTheFallbackThread() throws Exception {
        OwnLoop loop = new OwnLoop();
        // Forces the queue field to the closed marker directly, so enqueue takes the closed path.
        EventLoop.QUEUE_UPDATER.set(loop, QueueMarkers.CLOSED);
        CompletableFuture<Thread> ranOn = new CompletableFuture<>();
        loop.enqueue(() -> ranOn.complete(Thread.currentThread()));
        assertSame(FallbackLoop.INSTANCE.getThread(), ranOn.get(5, TimeUnit.SECONDS));
        assertTrue(loop.isEmpty());
    }

    @Test
    public void backgroundDispatcherRunsOffTheCallingThread() throws Exception {
        CompletableFuture<Thread> ranOn = new CompletableFuture<>();
        BackgroundDispatcher.INSTANCE.dispatch(null, () -> ranOn.complete(Thread.currentThread()));
        assertNotSame(Thread.currentThread(), ranOn.get(5, TimeUnit.SECONDS));
    }

    @Test
    public void dispatchingExecutorRunsEachKind() {
        List<String> ran = new ArrayList<>();
        List<Runnable> handed = new ArrayList<>();
        // The executor runs inline, so "executor" is recorded at once, and the runnable it
        // receives is a wrapper rather than the lambda.
        new DispatchingExecutor(0, (java.util.concurrent.Executor) r -> { handed.add(r); r.run(); }).execute(() -> ran.add("executor"));
        assertTrue(handed.get(0) instanceof WrappedRunnable);
        new DispatchingExecutor(1, new Handler(Looper.getMainLooper())).execute(() -> ran.add("handler"));
        new DispatchingExecutor().execute(() -> ran.add("main"));
        // Handler and main-thread tasks run only when the shadowed main looper idles, which gives
        // the expected order.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("executor", "handler", "main"), ran);
    }
}
