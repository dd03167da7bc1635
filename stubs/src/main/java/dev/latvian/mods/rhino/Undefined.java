// Stand-in for the Rhino fork's Undefined: the JavaScript undefined value as Java code sees it.
package dev.latvian.mods.rhino;

public final class Undefined {
	public static final Object INSTANCE = new Undefined();

	private Undefined() {
	}

	public static boolean isUndefined(Object value) {
		return value == INSTANCE;
	}

	@Override
	public String toString() {
		return "undefined";
	}
}
