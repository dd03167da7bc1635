// Stand-in for the Rhino fork's Scriptable: a script object whose members take the Context.
package dev.latvian.mods.rhino;

public interface Scriptable {
	Object NOT_FOUND = org.mozilla.javascript.Scriptable.NOT_FOUND;

	String getClassName();

	Object get(Context cx, String name, Scriptable start);

	boolean has(Context cx, String name, Scriptable start);

	void put(Context cx, String name, Scriptable start, Object value);

	Object[] getIds(Context cx);

	default Object get(Context cx, int index, Scriptable start) {
		return get(cx, Integer.toString(index), start);
	}

	/**
	 * These defaults do nothing or give null; Rhino's Scriptable leaves them abstract.
	 */
	default void delete(Context cx, String name) {
	}

	default Scriptable getPrototype() {
		return null;
	}

	default void setPrototype(Scriptable prototype) {
	}

	default Scriptable getParentScope() {
		return null;
	}

	default void setParentScope(Scriptable parent) {
	}
}
