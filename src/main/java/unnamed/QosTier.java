package unnamed;

/** Delivery priority of a log batch. */
public enum QosTier {
    DEFAULT
}
