// Stand-in for the Rhino fork's BaseFunction: a Java-made function that scripts can call.
package dev.latvian.mods.rhino;

public class BaseFunction extends ScriptableObject implements Function {
	public BaseFunction() {
	}

	public BaseFunction(Scriptable scope, Scriptable prototype) {
		setParentScope(scope);
		setPrototype(prototype);
	}

	@Override
	public String getClassName() {
		return "Function";
	}

	@Override
	public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
		return Undefined.INSTANCE;
	}
}
