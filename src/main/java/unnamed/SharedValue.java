package unnamed;

/** The value Shared.INSTANCE holds. */
public final class SharedValue {
}
