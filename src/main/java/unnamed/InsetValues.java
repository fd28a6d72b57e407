package unnamed;

/** Inset sizes of one kind of system bar. */
public final class InsetValues {
}
