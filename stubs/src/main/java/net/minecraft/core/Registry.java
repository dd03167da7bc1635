// Stand-in for Minecraft's Registry: values by id, each held as a Holder.Reference.
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public interface Registry<T> extends HolderLookup.RegistryLookup<T> {
	@Override
	ResourceKey<? extends Registry<T>> key();

	Optional<Holder.Reference<T>> get(Identifier id);

	Identifier getKey(T value);

	@Override
	default Optional<Holder.Reference<T>> get(ResourceKey<T> key) {
		return key.registry().equals(key().location()) ? get(key.location()) : Optional.empty();
	}

	default boolean containsKey(Identifier id) {
		return get(id).isPresent();
	}

	default Optional<T> getOptional(Identifier id) {
		return get(id).map(Holder::value);
	}

	/**
	 * Has no members here; Minecraft's carries the tags that are waiting to be bound.
	 */
	interface PendingTags<T> {
	}
}
