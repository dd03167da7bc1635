// Stand-in for the Rhino fork's ContextFactory: makes Contexts and holds the type wrappers.
package dev.latvian.mods.rhino;

import dev.latvian.mods.rhino.util.TypeWrappers;

public class ContextFactory {
	private final TypeWrappers typeWrappers = new TypeWrappers();

	/** Override to make Context subclasses. */
	protected Context createContext() {
		return new Context(this);
	}

	/** A new Context; it is not bound to the thread. */
	public Context enter() {
		return createContext();
	}

	public TypeWrappers getTypeWrappers() {
		return typeWrappers;
	}
}
