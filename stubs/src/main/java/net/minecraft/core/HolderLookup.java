// Stand-in for Minecraft's HolderLookup: registries seen as lookups, and a provider of several.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceKey;

public interface HolderLookup<T> extends HolderGetter<T> {
	Stream<Holder.Reference<T>> listElements();

	interface RegistryLookup<T> extends HolderLookup<T> {
		ResourceKey<? extends Registry<? extends T>> key();
	}

	interface Provider {
		Stream<RegistryLookup<?>> listRegistries();

		<T> Optional<? extends RegistryLookup<T>> lookup(ResourceKey<? extends Registry<? extends T>> key);

		static Provider create(Stream<? extends RegistryLookup<?>> lookups) {
			List<RegistryLookup<?>> list = lookups.collect(Collectors.toList());
			var byKey = new LinkedHashMap<ResourceKey<?>, RegistryLookup<?>>();
			// A later lookup with the same key silently replaces an earlier one. Minecraft's
			// create instead collects into an unmodifiable map, which rejects duplicate keys.
			list.forEach(lookup -> byKey.put(lookup.key(), lookup));
			return new Provider() {
				@Override
				public Stream<RegistryLookup<?>> listRegistries() {
					return byKey.values().stream();
				}

				@Override
				@SuppressWarnings("unchecked")
				public <T> Optional<? extends RegistryLookup<T>> lookup(ResourceKey<? extends Registry<? extends T>> key) {
					return Optional.ofNullable((RegistryLookup<T>) byKey.get(key));
				}
			};
		}
	}
}
