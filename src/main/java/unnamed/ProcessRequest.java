package unnamed;

/** A request for a face liveness service. */
public final class ProcessRequest {
    public final String appId;

    public ProcessRequest(String appId) {
        this.appId = appId;
    }
}
