// Stand-in for Minecraft's MultiPackResourceManager: packs stacked in order, the last on top. Like the
// real class under KubeJS, it carries the server script manager.
package net.minecraft.server.packs.resources;

import dev.latvian.mods.kubejs.core.ScriptManagerHolderKJS;
import dev.latvian.mods.kubejs.script.ScriptManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackResources;

public final class MultiPackResourceManager implements ResourceManager, ScriptManagerHolderKJS {
	private final List<PackResources> packs;
	private ScriptManager scriptManager;

	public MultiPackResourceManager(List<PackResources> packs) {
		this.packs = List.copyOf(packs);
	}

	@Override
	public ScriptManager kjs$getScriptManager() {
		return scriptManager;
	}

	public void kjs$setScriptManager(ScriptManager scriptManager) {
		this.scriptManager = scriptManager;
	}

	@Override
	public Set<String> getNamespaces() {
		var namespaces = new HashSet<String>();
		packs.forEach(pack -> namespaces.addAll(pack.getNamespaces()));
		return namespaces;
	}

	@Override
	public Optional<Resource> getResource(Identifier id) {
		var stack = getResourceStack(id);
		return stack.isEmpty() ? Optional.empty() : Optional.of(stack.get(stack.size() - 1));
	}

	@Override
	public List<Resource> getResourceStack(Identifier id) {
		var stack = new ArrayList<Resource>();
		for (var pack : packs) {
			var file = pack.listResources(id.getPath()).get(id);
			if (file != null) stack.add(new Resource(pack, file));
		}
		return stack;
	}

	@Override
	public Map<Identifier, Resource> listResources(String path, Predicate<Identifier> filter) {
		var result = new TreeMap<Identifier, Resource>();
		listResourceStacks(path, filter).forEach((id, stack) -> result.put(id, stack.get(stack.size() - 1)));
		return result;
	}

	@Override
	public Map<Identifier, List<Resource>> listResourceStacks(String path, Predicate<Identifier> filter) {
		// Identifiers come out in the order first met, pack by pack, where Minecraft's manager
		// returns them sorted by identifier.
		var result = new LinkedHashMap<Identifier, List<Resource>>();
		for (var pack : packs) {
			pack.listResources(path).forEach((id, file) -> {
				if (filter.test(id)) result.computeIfAbsent(id, key -> new ArrayList<>()).add(new Resource(pack, file));
			});
		}
		return result;
	}

	@Override
	public Stream<PackResources> listPacks() {
		return packs.stream();
	}
}
