package unnamed;

import android.content.Context;

public final class ConfigService {
    /** State shared by every instance, set up when the class is initialized. */
    public static final Object sharedState = new Object();

    public final Context context;
    public final ServiceRegistry registry;

    public ConfigService(Context context, ServiceRegistry registry) {
        this.context = context;
        this.registry = registry;
    }
}
