/*
 * Shared singleton that ignores the dispatch context and submits every runnable to the default
 * scheduler in blocking task mode.
 */
package unnamed;

public final class BackgroundDispatcher extends BaseDispatcher {

    public static final BackgroundDispatcher INSTANCE = new BackgroundDispatcher();

    @Override
    public final void dispatch(DispatchContext context, Runnable runnable) {
        Schedulers.defaultDispatcher.scheduler.submit(runnable, TaskModes.BLOCKING, false);
    }
}
