package unnamed;

/** A message type a field descriptor is registered for. */
public final class ProtoMessage {
}
