package unnamed;

/** Markers an event loop keeps in its queue field. */
public abstract class QueueMarkers {
    /** The queue is closed: it takes no more tasks. */
    public static final Object CLOSED = new Object();
}
