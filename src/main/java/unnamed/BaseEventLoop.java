package unnamed;

/** An event loop: runs dispatched tasks on its own thread. */
public abstract class BaseEventLoop {
    /** The thread that runs the loop; enqueue wakes it. */
    public abstract Thread getThread();

    public abstract void dispatch(TaskContext context, Runnable block);
}
