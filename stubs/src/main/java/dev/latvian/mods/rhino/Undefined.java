// Stand-in for the Rhino fork's Undefined: the JavaScript undefined value, shared with Mozilla Rhino.
package dev.latvian.mods.rhino;

public final class Undefined {
	public static final Object INSTANCE = org.mozilla.javascript.Undefined.instance;

	private Undefined() {
	}

	public static boolean isUndefined(Object value) {
		return value == INSTANCE;
	}
}
