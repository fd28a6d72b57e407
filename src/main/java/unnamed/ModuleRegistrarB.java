package unnamed;

/**
 * Single shared instance; the class has no per-instance state.
 */
public final class ModuleRegistrarB implements Visitor {
	public static final ModuleRegistrarB INSTANCE = new ModuleRegistrarB();

	@Override
	@SuppressWarnings("unchecked")
	public final void apply(Object t, Object u) {
		ProtoRegistry.checkValue(t);
		Callback callback = (Callback) u;
		throw null;
	}

	// Builds the field descriptor once, when the class is loaded.
	static {
		ProtoRegistry.build(ProtoRegistry.withSpec(MessageType.class, new FieldSpec(1)));
	}
}
