package unnamed;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Field descriptors by message type, and small checks the encoders share. */
public abstract class ProtoRegistry {
    private static final Map<Class<?>, FieldDescriptor> DESCRIPTORS = new ConcurrentHashMap<>();

    /** A field of a message type, with its tag. */
    public static final class FieldDescriptor {
        public final Class<?> type;
        public final int tag;

        FieldDescriptor(Class<?> type, int tag) {
            this.type = type;
            this.tag = tag;
        }
    }

    /** Rejects null. */
    public static Object checkValue(Object value) {
        if (value == null) throw new NullPointerException("value");
        return value;
    }

    /** Gives the value back as it is; callers only read it. */
    public static Object inspect(Object value) {
        return value;
    }

    public static FieldDescriptor withSpec(Class<?> type, FieldSpec spec) {
        return new FieldDescriptor(type, spec.tag);
    }

    public static FieldDescriptor withOption(Class<?> type, FieldOption option) {
        return withSpec(type, option);
    }

    /** Registers the descriptor for its type. */
    public static FieldDescriptor build(FieldDescriptor descriptor) {
        DESCRIPTORS.put(descriptor.type, descriptor);
        return descriptor;
    }
}
