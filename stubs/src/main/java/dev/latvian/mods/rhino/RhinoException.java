// Stand-in for the Rhino fork's RhinoException: a script error with the file and line it happened at.
package dev.latvian.mods.rhino;

public class RhinoException extends RuntimeException {
	private final String details;
	private String sourceName;
	private int lineNumber;

	public RhinoException(String details, String sourceName, int lineNumber, Throwable cause) {
		super(details, cause);
		this.details = details;
		this.sourceName = sourceName;
		this.lineNumber = lineNumber;
	}

	void position(String sourceName, int lineNumber) {
		if (this.lineNumber <= 0 && lineNumber > 0) {
			this.sourceName = sourceName;
			this.lineNumber = lineNumber;
		}
	}

	public String details() {
		return details;
	}

	public String sourceName() {
		return sourceName;
	}

	public int lineNumber() {
		return lineNumber;
	}

	@Override
	public String getMessage() {
		return sourceName == null ? details : details + " (" + sourceName + (lineNumber > 0 ? "#" + lineNumber : "") + ")";
	}
}
