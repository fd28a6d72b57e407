package unnamed;

/** Settings a Play services client is created with. */
public final class ClientConfig {
}
