package unnamed;

/** The first part of a CompositeKey. */
public final class PrimaryKey {
}
