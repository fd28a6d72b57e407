package unnamed;

/** The context a runnable is dispatched in. */
public interface DispatchContext {
}
