package unnamed;

/** Builds a service from its request. */
public abstract class Task {
    public abstract Object create(Object request);
}
