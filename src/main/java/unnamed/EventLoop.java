package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;
import java.util.concurrent.locks.LockSupport;

public abstract class EventLoop extends BaseEventLoop implements DelaySupport {
    /**
     * The _queue field holds one of four states: null when empty, a single Runnable, a TaskQueue,
     * or QueueMarkers.CLOSED. Every transition goes through compareAndSet.
     */
    public static final AtomicReferenceFieldUpdater QUEUE_UPDATER = AtomicReferenceFieldUpdater.newUpdater(EventLoop.class, Object.class, "_queue");
    private static final AtomicReferenceFieldUpdater DELAYED_UPDATER = AtomicReferenceFieldUpdater.newUpdater(EventLoop.class, Object.class, "_delayed");

    private volatile Object _queue = null;
    private volatile Object _delayed = null;
    private volatile int _isCompleted = 0;


    @Override
    public final void dispatch(TaskContext context, Runnable block) {
        // The context is ignored; every dispatched block goes through the same queue.
        enqueue(block);
    }


    /**
     * Adds the task without locking, retrying until a compareAndSet succeeds. If the loop is
     * completed or closed, the task goes to FallbackLoop instead of being dropped.
     */
    public void enqueue(Runnable task) {
        boolean added = false;
        while (true) {
            Object queue = this._queue;

            // Once the event loop is completed, hand the task to the fallback loop
            if (_isCompleted != 0) {
                break;
            }

            if (queue == null) {
                // If _queue is null, try to set it to the task
                if (QUEUE_UPDATER.compareAndSet(this, null, task)) {
                    added = true;
                    break; // Successfully set the queue, exit the loop
                }
            } else if (queue instanceof TaskQueue) {
                // If the queue is a task queue, add the task to it
                TaskQueue list = (TaskQueue) queue;

                int addResult = list.add(task);
                // Result 0 means the task was added. Result 1 means this list no longer accepts
                // tasks, so advance _queue to list.next() and retry. Result 2 means closed.
                if (addResult == 0) {
                    added = true;
                    break; // Successfully added the task, exit the loop
                } else if (addResult == 1) {
                    // Try to move on to the next queue
                    QUEUE_UPDATER.compareAndSet(this, queue, list.next());
                } else if (addResult == 2) {
                    // The queue is closed, hand the task to the fallback loop
                    break;
                }

            } else if (queue == QueueMarkers.CLOSED) {
                // If the queue is closed, hand the task to the fallback loop
                break;
            } else {
                // Create a new task queue with the current task and add the new task
                TaskQueue newList = new TaskQueue(8, true);
                newList.add((Runnable) queue);
                newList.add(task);

                // Try to update the queue with the new list
                if (QUEUE_UPDATER.compareAndSet(this, queue, newList)) {
                    added = true;
                    break; // Successfully set the new queue, exit the loop
                }
            }
        }

        if (added) {
            // The loop thread is woken only when another thread enqueued; a thread enqueueing onto
            // itself is already running.
            Thread thr = this.getThread();
            if (Thread.currentThread() != thr) {
                LockSupport.unpark(thr);
            }
            return;
        }
        FallbackLoop.INSTANCE.enqueue(task);
    }


    /**
     * A lone Runnable in _queue counts as non-empty. CLOSED counts as empty.
     */
    public final boolean isEmpty() {
        ProtoRegistry.inspect(this._delayed);

        Object queue = _queue;
        boolean empty = true;
        if (queue != null) {
            if (queue instanceof TaskQueue) {
                empty = ((TaskQueue) queue).isEmpty();
            } else if (queue != QueueMarkers.CLOSED) {
                empty = false;
            }
        }
        return empty;
    }


    /**
     * Runs at most one task per call. Returns 0 when a task ran or more work is queued, and
     * Long.MAX_VALUE when there is nothing to wait for.
     */
    public final long processNextEvent() {
        ProtoRegistry.inspect(this._delayed);

        Runnable result;
        while (true) {
            Object queue = this._queue;

            if (queue == null) {
                result = null;
                break;
            }

            if (!(queue instanceof TaskQueue)) {
                if (queue == QueueMarkers.CLOSED) {
                    result = null;
                    break;
                }

                // A single task is taken by swapping it for null. If another thread changed _queue
                // meanwhile, the loop retries with the new value.
                if (QUEUE_UPDATER.compareAndSet(this, queue, null)) {
                    result = (Runnable) queue;
                    break;
                }

                continue;
            } else {
                TaskQueue queueList = (TaskQueue) queue;
                Object nextTask = queueList.removeFirst();

                // FROZEN means this list accepts no more removals; _queue moves to the next list
                // and the loop retries.
                if (nextTask != TaskQueue.FROZEN) {
                    result = (Runnable) nextTask;
                    break;
                }

                QUEUE_UPDATER.compareAndSet(this, queue, queueList.next());
            }

        }

        if (result != null) {
            result.run();
            return 0;
        }
        Object queue = this._queue;
        if (queue != null) {
            if (!(queue instanceof TaskQueue)) {
                if (queue == QueueMarkers.CLOSED) {
                    return Long.MAX_VALUE;
                }
                return 0L;
            }
            if (!((TaskQueue) queue).isEmpty()) {
                return 0L;
            }
        }
        ProtoRegistry.inspect(this._delayed);
        return Long.MAX_VALUE;
    }


    /**
     * These are plain writes with no compareAndSet, so they overwrite whatever state is current,
     * including CLOSED.
     */
    public final void resetAll() {
        this._queue = null;
        this._delayed = null;
    }
}
