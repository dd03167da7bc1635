// Stand-in for Minecraft's RegistryAccess: the registries of a loaded world.
package net.minecraft.core;

import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceKey;

public interface RegistryAccess extends HolderLookup.Provider {
	@Override
	<E> Optional<Registry<E>> lookup(ResourceKey<? extends Registry<? extends E>> key);

	interface Frozen extends RegistryAccess {
	}

	static Frozen of(List<? extends Registry<?>> registries) {
		var list = List.<Registry<?>>copyOf(registries);
		return new Frozen() {
			@Override
			@SuppressWarnings("unchecked")
			public <E> Optional<Registry<E>> lookup(ResourceKey<? extends Registry<? extends E>> key) {
				return list.stream().filter(registry -> registry.key().equals(key)).findFirst().map(registry -> (Registry<E>) registry);
			}

			@Override
			public Stream<HolderLookup.RegistryLookup<?>> listRegistries() {
				return list.stream().map(registry -> registry);
			}
		};
	}
}
