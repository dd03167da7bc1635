// Stand-in for Minecraft's PackResources: one data pack, read by path.
package net.minecraft.server.packs;

import java.io.InputStream;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.IoSupplier;

public interface PackResources {
	String packId();

	Set<String> getNamespaces();

	Map<Identifier, IoSupplier<InputStream>> listResources(String path);
}
