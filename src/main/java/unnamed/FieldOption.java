package unnamed;

/** A field's tag, given as an option. */
public final class FieldOption extends FieldSpec {
    public FieldOption(int tag) {
        super(tag);
    }
}
