package unnamed;

import android.content.Context;

public final class FaceLivenessService {
    /** State shared by every instance, set up when the class is initialized. */
    public static final Object sharedState = new Object();

    public final Context context;
    public final ServiceRegistry registry;
    public final ProcessConfig config;
    public final String appId;

    public FaceLivenessService(Context context, ServiceRegistry registry, ProcessConfig config, String appId) {
        this.context = context;
        this.registry = registry;
        this.config = config;
        this.appId = appId;
    }
}
