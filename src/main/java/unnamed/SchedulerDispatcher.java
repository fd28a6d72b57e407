package unnamed;

/** A dispatcher backed by a scheduler of worker threads. */
public final class SchedulerDispatcher {
    public final TaskScheduler scheduler = new TaskScheduler();
}
