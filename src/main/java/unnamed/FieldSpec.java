package unnamed;

/** The tag of a message field. */
public class FieldSpec {
    public final int tag;

    public FieldSpec(int tag) {
        this.tag = tag;
    }
}
