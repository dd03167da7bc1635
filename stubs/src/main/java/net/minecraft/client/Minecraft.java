// Stand-in for Minecraft's client Minecraft: the running client and the level it shows (null until one is loaded).
package net.minecraft.client;

import net.minecraft.client.multiplayer.ClientLevel;

public final class Minecraft {
	private static final Minecraft INSTANCE = new Minecraft();

	public ClientLevel level;

	private Minecraft() {
	}

	public static Minecraft getInstance() {
		return INSTANCE;
	}
}
