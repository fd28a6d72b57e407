package unnamed;

import android.content.res.Configuration;
import android.os.LocaleList;

public abstract class ConfigurationLocales {
    /** Retrieves a list containing the current device locales. */
    public static LocaleList getLocales(Configuration config) {
        // Configuration.getLocales exists from API level 24; the returned list is ordered by user
        // preference.
        return config.getLocales();
    }
}
