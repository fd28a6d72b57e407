package unnamed;

public final class RequestSettings {
	public final Long timestamp;

	public final SessionInfo sessionInfo;

	public final Boolean consentGranted;

	public final Boolean optedOut;

	public final Boolean debugMode;

	/**
	 * Copies the builder's values once, so later builder changes do not reach this object.
	 */
	public RequestSettings(Builder builder) {
		this.timestamp = (Long) builder.timestamp;
		this.sessionInfo = (SessionInfo) builder.sessionInfo;
		this.consentGranted = (Boolean) builder.consentGranted;
		this.optedOut = (Boolean) builder.optedOut;
		this.debugMode = (Boolean) builder.debugMode;
	}
}
