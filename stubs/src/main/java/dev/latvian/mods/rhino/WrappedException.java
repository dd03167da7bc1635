// Stand-in for the Rhino fork's WrappedException: a Java exception thrown by Java code a script called.
package dev.latvian.mods.rhino;

public class WrappedException extends RhinoException {
	private final Throwable exception;

	public WrappedException(Throwable exception, String sourceName, int lineNumber) {
		super("Wrapped " + exception, sourceName, lineNumber, exception);
		this.exception = exception;
	}

	public Throwable getWrappedException() {
		return exception;
	}
}
