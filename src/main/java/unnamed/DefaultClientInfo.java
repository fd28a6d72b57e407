package unnamed;

/** The client info a log batch carries by default. */
public final class DefaultClientInfo extends ClientInfo {
}
