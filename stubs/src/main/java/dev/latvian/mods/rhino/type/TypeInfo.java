// Stand-in for the Rhino fork's TypeInfo: the static Java type of a value crossing into scripts.
package dev.latvian.mods.rhino.type;

public final class TypeInfo {
	public static final TypeInfo OBJECT = new TypeInfo(Object.class);

	private final Class<?> type;

	private TypeInfo(Class<?> type) {
		this.type = type;
	}

	public static TypeInfo of(Class<?> type) {
		return type == null || type == Object.class ? OBJECT : new TypeInfo(type);
	}

	public Class<?> asClass() {
		return type;
	}
}
