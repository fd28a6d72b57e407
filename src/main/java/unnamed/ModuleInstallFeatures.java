package unnamed;

import com.google.android.gms.common.Feature;

/** The features the module install client asks for. */
public abstract class ModuleInstallFeatures {
    public static final Feature[] FEATURES = { new Feature("module_install", 1) };
}
