// Stand-in for Minecraft's MinecraftServer: the loaded data packs and registries.
package net.minecraft.server;

import net.minecraft.core.RegistryAccess;
import net.minecraft.server.packs.resources.ResourceManager;

/**
 * Only holds what its constructor is given; nothing here runs a server.
 */
public class MinecraftServer {
	private final ResourceManager resources;
	private final RegistryAccess.Frozen registries;

	public MinecraftServer(ResourceManager resources, RegistryAccess.Frozen registries) {
		this.resources = resources;
		this.registries = registries;
	}

	public ResourceManager getResourceManager() {
		return resources;
	}

	public RegistryAccess.Frozen registryAccess() {
		return registries;
	}
}
