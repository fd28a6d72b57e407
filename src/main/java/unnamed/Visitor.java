package unnamed;

/** Applies a value to a callback. */
public interface Visitor {
    void apply(Object value, Object callback);
}
