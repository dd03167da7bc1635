// Stand-in for Minecraft's PathPackResources: a data pack in a folder holding data/<namespace>/...
package net.minecraft.server.packs;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.IoSupplier;

/**
 * Reads only the data folder and lists every namespace in one call, unlike Minecraft's
 * PathPackResources, whose calls take a pack type (data or assets) and one namespace.
 */
public final class PathPackResources implements PackResources {
	private final String id;
	private final Path data;

	public PathPackResources(String id, Path root) {
		this.id = id;
		this.data = root.resolve("data");
	}

	@Override
	public String packId() {
		return id;
	}

	@Override
	public Set<String> getNamespaces() {
		if (!Files.isDirectory(data)) return Set.of();
		try (var namespaces = Files.list(data)) {
			return namespaces.filter(Files::isDirectory).map(path -> path.getFileName().toString()).collect(Collectors.toSet());
		} catch (IOException error) {
			throw new UncheckedIOException(error);
		}
	}

	@Override
	public Map<Identifier, IoSupplier<InputStream>> listResources(String path) {
		var result = new TreeMap<Identifier, IoSupplier<InputStream>>();
		for (var namespace : getNamespaces()) {
			var folder = data.resolve(namespace);
			var start = folder.resolve(path);
			if (!Files.exists(start)) continue;
			try (var files = Files.walk(start)) {
				files.filter(Files::isRegularFile).forEach(file -> {
					var id = Identifier.tryBuild(namespace, folder.relativize(file).toString().replace('\\', '/'));
					if (id != null) result.put(id, () -> Files.newInputStream(file));
				});
			} catch (IOException error) {
				throw new UncheckedIOException(error);
			}
		}
		return result;
	}
}
