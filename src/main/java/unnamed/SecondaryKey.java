package unnamed;

/** The second part of a CompositeKey. */
public final class SecondaryKey {
}
