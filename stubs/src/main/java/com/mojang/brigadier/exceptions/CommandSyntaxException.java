// Stand-in for Brigadier's CommandSyntaxException.
package com.mojang.brigadier.exceptions;

public final class CommandSyntaxException extends Exception {
	/**
	 * Takes a plain message, while Brigadier's constructor takes an exception type and a Message.
	 */
	public CommandSyntaxException(String message) {
		super(message);
	}
}
