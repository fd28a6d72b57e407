package unnamed;

/** The features the module install client asks for. */
public abstract class ModuleInstallFeatures {
    public static final ApiFeature[] FEATURES = { new ApiFeature("module_install", 1) };
}
