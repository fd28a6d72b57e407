package unnamed;

/** Something sent to the log service. */
public abstract class LogEvent {
}
