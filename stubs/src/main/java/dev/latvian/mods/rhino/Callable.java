// Stand-in for the Rhino fork's Callable: something scripts can call.
package dev.latvian.mods.rhino;

public interface Callable {
	Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args);
}
