package unnamed;

/** The session a request belongs to. */
public final class SessionInfo {
}
