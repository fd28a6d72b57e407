/*
 * Settings with final boxed fields copied from a builder, so any of them can be null.
 */
package unnamed;

public final class RequestSettings {
	public final Long timestamp;

	public final SessionInfo sessionInfo;

	public final Boolean consentGranted;

	public final Boolean optedOut;

	public final Boolean debugMode;

	/**
	 * Copies the builder's values once, so later changes to the builder do not reach this object.
	 */
	public RequestSettings(Builder builder) {
		this.timestamp = builder.timestamp;
		this.sessionInfo = builder.sessionInfo;
		this.consentGranted = builder.consentGranted;
		this.optedOut = builder.optedOut;
		this.debugMode = builder.debugMode;
	}
}
