// Stand-in for the Rhino fork's Function: a callable script object (a JS function reaches Java as one).
package dev.latvian.mods.rhino;

public interface Function extends Scriptable, Callable {
}
