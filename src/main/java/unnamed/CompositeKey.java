/*
 * Key with final fields that combines two sub-keys and a tag; the hash is computed once, and
 * equality compares all three parts.
 */
package unnamed;

import java.util.Arrays;

public final class CompositeKey {
    public final int hash;

    public final PrimaryKey key1;

    public final SecondaryKey key2;

    public final String tag;

    public CompositeKey(final PrimaryKey key1, final SecondaryKey key2, final String tag) {
        this.key1 = key1;
        this.key2 = key2;
        this.tag = tag;
        // Computed once here; Arrays.hashCode counts a null part as 0, and the cached value stays
        // right only while the parts' own hashes do not change.
        this.hash = Arrays.hashCode(new Object[]{key1, key2, tag});
    }

    @Override
    public final boolean equals(final Object o) {
        if (o == null) {
            return false;
        }
        if (o == this) {
            return true;
        }
        if (!(o instanceof CompositeKey)) {
            return false;
        }
        final CompositeKey compositeKey = (CompositeKey) o;
        // Compares the same three parts that feed the hash, which keeps equals and hashCode
        // consistent.
        return EqualityUtil.equal(key1, compositeKey.key1) && EqualityUtil.equal(key2, compositeKey.key2) && EqualityUtil.equal(tag, compositeKey.tag);
    }

    @Override
    public final int hashCode() {
        return hash;
    }
}
