// Stand-in for Minecraft's RegistryDataLoader: decodes the data-driven registries from the data packs.
package net.minecraft.resources;

import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.Lifecycle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.stream.Stream;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.RegistrationInfo;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.packs.resources.ResourceManager;
import net.neoforged.fml.loading.MixinWeaver;

public final class RegistryDataLoader {
	private static final String LOAD = "load(Lnet/minecraft/server/packs/resources/ResourceManager;Ljava/util/List;Ljava/util/List;Ljava/util/concurrent/Executor;";
	private static final String RETURNS = ")Ljava/util/concurrent/CompletableFuture;";

	private RegistryDataLoader() {
	}

	public record RegistryData<T>(ResourceKey<? extends Registry<T>> key, Codec<T> elementCodec) {
	}

	public static CompletableFuture<RegistryAccess.Frozen> load(ResourceManager resources, List<HolderLookup.RegistryLookup<?>> context,
			List<RegistryData<?>> registries, Executor executor) {
		return MixinWeaver.wrap(RegistryDataLoader.class, LOAD + RETURNS,
				args -> load((ResourceManager) args[0], context, registries), resources, context, registries, executor);
	}

	public static CompletableFuture<RegistryAccess.Frozen> load(ResourceManager resources, List<HolderLookup.RegistryLookup<?>> context,
			List<RegistryData<?>> registries, Executor executor, List<Registry.PendingTags<?>> pendingTags) {
		return MixinWeaver.wrap(RegistryDataLoader.class, LOAD + "Ljava/util/List;" + RETURNS,
				args -> load((ResourceManager) args[0], context, registries), resources, context, registries, executor, pendingTags);
	}

	/**
	 * The executor and pending tags are ignored, and every registry is decoded at once on the
	 * calling thread, so the returned future is already complete; Minecraft's loader hands this
	 * work to the executor.
	 */
	private static CompletableFuture<RegistryAccess.Frozen> load(ResourceManager resources, List<HolderLookup.RegistryLookup<?>> context,
			List<RegistryData<?>> registries) {
		var loaded = new ArrayList<Registry<?>>();
		var errors = new ArrayList<String>();
		for (var data : registries) {
			var lookups = HolderLookup.Provider.create(Stream.concat(context.stream(), loaded.stream()));
			loaded.add(decode(resources, data, RegistryOps.create(JsonOps.INSTANCE, lookups), errors));
		}
		if (!errors.isEmpty()) {
			return CompletableFuture.failedFuture(new IllegalStateException("Failed to load registries:\n" + String.join("\n", errors)));
		}
		return CompletableFuture.completedFuture(RegistryAccess.of(loaded));
	}

	private static <T> Registry<T> decode(ResourceManager resources, RegistryData<T> data, RegistryOps<com.google.gson.JsonElement> ops,
			List<String> errors) {
		var registry = new MappedRegistry<T>(data.key(), Lifecycle.stable());
		var name = data.key().location();
		var directory = name.getNamespace().equals("minecraft") ? name.getPath() : name.getNamespace() + "/" + name.getPath();
		resources.listResources(directory, id -> id.getPath().endsWith(".json")).forEach((file, resource) -> {
			var path = file.getPath();
			var id = Identifier.fromNamespaceAndPath(file.getNamespace(), path.substring(directory.length() + 1, path.length() - 5));
			try (var reader = resource.openAsReader()) {
				var value = data.elementCodec().parse(ops, JsonParser.parseReader(reader)).getOrThrow();
				// Every entry is registered as BUILT_IN, whatever pack it came from, while
				// Minecraft records the known pack each entry was loaded from.
				registry.register(ResourceKey.create(data.key(), id), value, RegistrationInfo.BUILT_IN);
			} catch (Exception error) {
				errors.add(name + ": " + id + " (" + resource.sourcePackId() + "): " + error.getMessage());
			}
		});
		return registry.freeze();
	}
}
