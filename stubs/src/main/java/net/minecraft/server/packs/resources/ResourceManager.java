// Stand-in for Minecraft's ResourceManager: the files of all loaded data packs.
package net.minecraft.server.packs.resources;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackResources;

public interface ResourceManager {
	Set<String> getNamespaces();

	Optional<Resource> getResource(Identifier id);

	List<Resource> getResourceStack(Identifier id);

	Map<Identifier, Resource> listResources(String path, Predicate<Identifier> filter);

	Map<Identifier, List<Resource>> listResourceStacks(String path, Predicate<Identifier> filter);

	Stream<PackResources> listPacks();
}
