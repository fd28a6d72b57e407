/*
 * Keeps one lazily created log runtime for the whole process. initialize must run before
 * getInstance, which otherwise throws. Later initialize calls keep the first instance. newFactory
 * records each destination in call order, duplicates included.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** The process-wide log runtime; initialize it with a Context before getInstance. */
public final class LogBridge {
    private static LogBridge instance;

    public final Context context;
    /** The destinations factories were made for. */
    public final List<LogConfig> destinations = new ArrayList<>();

    private LogBridge(Context context) {
        // Keeps the application context, so the singleton does not hold on to the caller's own
        // context, such as an activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized void initialize(Context context) {
        if (instance == null) instance = new LogBridge(context);
    }

    public static synchronized LogBridge getInstance() {
        if (instance == null) throw new IllegalStateException("LogBridge is not initialized");
        return instance;
    }

    public synchronized void newFactory(LogConfig destination) {
        destinations.add(destination);
    }
}
