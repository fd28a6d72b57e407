package unnamed;

/** Marks a loop that can also hold delayed tasks. */
public interface DelaySupport {
}
