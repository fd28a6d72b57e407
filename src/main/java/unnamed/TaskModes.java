package unnamed;

/** How a scheduled task uses its thread. */
public abstract class TaskModes {
    public static final int NON_BLOCKING = 0;
    /** The task may block, so it must not hold up other tasks. */
    public static final int BLOCKING = 1;
}
