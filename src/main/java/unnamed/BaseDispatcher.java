package unnamed;

/** Runs runnables somewhere else than the calling code. */
public abstract class BaseDispatcher {
    public abstract void dispatch(DispatchContext context, Runnable runnable);
}
