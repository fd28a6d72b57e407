package unnamed;

import android.content.Context;

public final class FaceDetectorService {
    /** State shared by every instance, set up when the class is initialized. */
    public static final Object sharedState = new Object();

    public final Context context;
    public final ServiceRegistry registry;
    public final DetectorConfig config;

    public FaceDetectorService(Context context, ServiceRegistry registry, DetectorConfig config) {
        this.context = context;
        this.registry = registry;
        this.config = config;
    }
}
