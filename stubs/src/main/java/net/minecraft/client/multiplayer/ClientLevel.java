// Stand-in for Minecraft's ClientLevel: the level the client shows, over the registries the server sent.
package net.minecraft.client.multiplayer;

import net.minecraft.core.RegistryAccess;

public class ClientLevel {
	private final RegistryAccess registries;

	public ClientLevel(RegistryAccess registries) {
		this.registries = registries;
	}

	public RegistryAccess registryAccess() {
		return registries;
	}
}
