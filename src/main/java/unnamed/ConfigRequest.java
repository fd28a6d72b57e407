package unnamed;

/** A request for a config service; loggingEnabled also sets up logging. */
public final class ConfigRequest {
    public final boolean loggingEnabled;

    public ConfigRequest(boolean loggingEnabled) {
        this.loggingEnabled = loggingEnabled;
    }
}
