// Stand-in for Minecraft's CommandSourceStack: who runs a command; its chat goes to the console.
package net.minecraft.commands;

import java.io.PrintStream;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

public final class CommandSourceStack {
	private final MinecraftServer server;
	private final int permissionLevel;
	private final PrintStream out;

	public CommandSourceStack(MinecraftServer server, int permissionLevel, PrintStream out) {
		this.server = server;
		this.permissionLevel = permissionLevel;
		this.out = out;
	}

	public MinecraftServer getServer() {
		return server;
	}

	public boolean hasPermission(int level) {
		return permissionLevel >= level;
	}

	/**
	 * The broadcast flag is ignored; in Minecraft it also tells other operators. Both messages
	 * print as plain text to out.
	 */
	public void sendSuccess(Supplier<Component> message, boolean broadcast) {
		out.println(message.get().getString());
	}

	public void sendFailure(Component message) {
		out.println("[failure] " + message.getString());
	}
}
