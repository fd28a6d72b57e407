package unnamed;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/** The process-wide holder of the application context and the shared components. */
public final class ServiceLocator {
    private static ServiceLocator instance;

    private final Context applicationContext;
    private final Map<Class<?>, Object> components = new HashMap<>();

    private ServiceLocator(Context context) {
        applicationContext = context.getApplicationContext();
        components.put(ServiceRegistry.class, new ServiceRegistry());
    }

    /** Sets up the locator once; later calls keep the first. */
    public static synchronized void initialize(Context context) {
        if (instance == null) instance = new ServiceLocator(context);
    }

    public static synchronized ServiceLocator getInstance() {
        if (instance == null) throw new IllegalStateException("ServiceLocator is not initialized");
        return instance;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public Object get(Class<?> type) {
        return components.get(type);
    }
}
