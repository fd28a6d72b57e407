package unnamed;

/** The registry shared by the services that ServiceFactory builds. */
public final class ServiceRegistry {
}
