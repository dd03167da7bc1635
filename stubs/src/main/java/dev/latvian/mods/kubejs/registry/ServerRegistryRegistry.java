// Stand-in for KubeJS's ServerRegistryRegistry: data-driven registries that plugins add to the server's load.
package dev.latvian.mods.kubejs.registry;

import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.resources.RegistryDataLoader;
import net.minecraft.resources.ResourceKey;

public final class ServerRegistryRegistry {
	public final List<RegistryDataLoader.RegistryData<?>> registries = new ArrayList<>();

	@SuppressWarnings("unchecked")
	public <T> void register(ResourceKey<Registry<T>> key, Codec<? extends T> codec, Class<T> type) {
		registries.add(new RegistryDataLoader.RegistryData<>(key, (Codec<T>) codec));
	}
}
