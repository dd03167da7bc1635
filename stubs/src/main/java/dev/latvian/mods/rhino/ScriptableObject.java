// Stand-in for the Rhino fork's ScriptableObject: a Java-made script object with its own properties.
package dev.latvian.mods.rhino;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Own properties sit in a plain insertion-ordered map, with none of Rhino's attributes such as
 * read-only or don't-enum, so getIds lists every one.
 */
public abstract class ScriptableObject implements Scriptable {
	private final Map<String, Object> properties = new LinkedHashMap<>();
	private Scriptable prototype;
	private Scriptable parentScope;
	Object adapter;

	@Override
	public abstract String getClassName();

	@Override
	public Object get(Context cx, String name, Scriptable start) {
		return properties.getOrDefault(name, NOT_FOUND);
	}

	@Override
	public boolean has(Context cx, String name, Scriptable start) {
		return properties.containsKey(name);
	}

	@Override
	public void put(Context cx, String name, Scriptable start, Object value) {
		properties.put(name, value);
	}

	@Override
	public Object[] getIds(Context cx) {
		return properties.keySet().toArray();
	}

	@Override
	public Scriptable getPrototype() {
		return prototype;
	}

	@Override
	public void setPrototype(Scriptable prototype) {
		this.prototype = prototype;
	}

	@Override
	public Scriptable getParentScope() {
		return parentScope;
	}

	@Override
	public void setParentScope(Scriptable parentScope) {
		this.parentScope = parentScope;
	}

	public static Scriptable getFunctionPrototype(Scriptable scope, Context cx) {
		if (scope == null) {
			return null;
		}
		return cx.run(() -> (Scriptable) Bridge.toFork(cx, org.mozilla.javascript.ScriptableObject.getFunctionPrototype(Bridge.scope(cx, scope))));
	}
}
