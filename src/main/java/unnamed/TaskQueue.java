package unnamed;

import java.util.ArrayDeque;

/**
 * A bounded FIFO of tasks. Once full it accepts nothing more and is handed on: next() gives the
 * queue that carries on with the tasks not yet taken, with twice the room.
 */
public final class TaskQueue {
    /** What removeFirst gives once the queue has been handed on. */
    public static final Object FROZEN = new Object();

    public final int capacity;
    public final boolean singleConsumer;
    private final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
    private boolean frozen;
    private TaskQueue next;

    public TaskQueue(int capacity, boolean singleConsumer) {
        this.capacity = capacity;
        this.singleConsumer = singleConsumer;
    }

    /** 0 when stored, 1 when full (the task then belongs in next()). */
    public synchronized int add(Runnable task) {
        if (frozen || tasks.size() >= capacity) {
            frozen = true;
            return 1;
        }
        tasks.add(task);
        return 0;
    }

    public synchronized TaskQueue next() {
        frozen = true;
        if (next == null) {
            next = new TaskQueue(capacity * 2, singleConsumer);
            next.tasks.addAll(tasks);
            tasks.clear();
        }
        return next;
    }

    public synchronized Object removeFirst() {
        return frozen ? FROZEN : tasks.poll();
    }

    public synchronized boolean isEmpty() {
        return tasks.isEmpty() && (next == null || next.isEmpty());
    }
}
