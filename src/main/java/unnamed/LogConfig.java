package unnamed;

import java.util.Collections;
import java.util.Set;

/** Where logs are sent, and the encodings that destination takes. */
public final class LogConfig {
    public static final LogConfig INSTANCE = new LogConfig();
    public static final Set<LogFormat> SUPPORTED_FORMATS = Collections.singleton(new LogFormat("json"));
}
