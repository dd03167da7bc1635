// Stand-in for Minecraft's RegistryOps: a format that also reaches the registries being loaded.
package net.minecraft.resources;

import com.mojang.serialization.DynamicOps;

import java.util.Optional;

import net.minecraft.core.HolderGetter;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;

/**
 * Of Minecraft's registry access it offers only getter, without owner.
 */
public final class RegistryOps<T> implements DynamicOps<T> {
	private final DynamicOps<T> delegate;
	private final HolderLookup.Provider lookups;

	private RegistryOps(DynamicOps<T> delegate, HolderLookup.Provider lookups) {
		this.delegate = delegate;
		this.lookups = lookups;
	}

	public static <T> RegistryOps<T> create(DynamicOps<T> delegate, HolderLookup.Provider lookups) {
		return new RegistryOps<>(delegate, lookups);
	}

	public <E> Optional<HolderGetter<E>> getter(ResourceKey<? extends Registry<? extends E>> key) {
		return lookups.<E>lookup(key).map(lookup -> lookup);
	}
}
