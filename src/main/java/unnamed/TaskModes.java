package unnamed;

/** How a scheduled task uses its thread. */
public abstract class TaskModes {
    /** The task may block, so it must not hold up other tasks. */
    public static final int BLOCKING = 1;
}
