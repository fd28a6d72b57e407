package unnamed;

/** Collects the values of a RequestSettings; unset values stay null. */
public final class Builder {
    public Long timestamp;
    public SessionInfo sessionInfo;
    public Boolean consentGranted;
    public Boolean optedOut;
    public Boolean debugMode;
}
