// Stand-in for the Rhino fork's Script: a compiled script file.
package dev.latvian.mods.rhino;

public interface Script {
	Object exec(Context cx, Scriptable scope);
}
