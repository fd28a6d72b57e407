/*
 * Equality and the hash both come from the name alone, so two formats with the same name match,
 * for example when looked up in SUPPORTED_FORMATS.
 */
package unnamed;

/** A log encoding, compared by name. */
public final class LogFormat {
    public final String name;

    public LogFormat(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LogFormat && name.equals(((LogFormat) o).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }
}
