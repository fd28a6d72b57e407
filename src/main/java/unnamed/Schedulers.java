/*
 * Holds one process-wide SchedulerDispatcher, created when this class is initialized.
 */
package unnamed;

public abstract class Schedulers {
    public static final SchedulerDispatcher defaultDispatcher = new SchedulerDispatcher();
}
