// Stand-in for the Rhino fork's ContextFactory: makes Contexts and holds the type wrappers.
package dev.latvian.mods.rhino;

import dev.latvian.mods.rhino.util.TypeWrappers;

public class ContextFactory {
	private final TypeWrappers typeWrappers = new TypeWrappers();

	protected Context createContext() {
		return new Context(this);
	}

	public Context enter() {
		return createContext();
	}

	public TypeWrappers getTypeWrappers() {
		return typeWrappers;
	}
}
