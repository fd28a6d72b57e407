package unnamed;

/** Receives what a Visitor applies. */
public interface Callback {
}
