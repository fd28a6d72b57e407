package unnamed;

/** A request for a face detector service. */
public final class RequestConfig {
}
