// Stand-in for Minecraft's ResourceKey: an id inside a named registry.
package net.minecraft.resources;

import net.minecraft.core.Registry;

public final class ResourceKey<T> {
	private final Identifier registry;
	private final Identifier location;

	private ResourceKey(Identifier registry, Identifier location) {
		this.registry = registry;
		this.location = location;
	}

	/**
	 * Each call makes a new key that is compared by equals; Minecraft interns keys, so equal ones
	 * are the same object.
	 */
	public static <T> ResourceKey<T> create(ResourceKey<? extends Registry<T>> registry, Identifier location) {
		return new ResourceKey<>(registry.location, location);
	}

	public static <T> ResourceKey<Registry<T>> createRegistryKey(Identifier location) {
		return new ResourceKey<>(Identifier.withDefaultNamespace("root"), location);
	}

	public Identifier location() {
		return location;
	}

	public Identifier registry() {
		return registry;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof ResourceKey<?> key && registry.equals(key.registry) && location.equals(key.location);
	}

	@Override
	public int hashCode() {
		return 31 * registry.hashCode() + location.hashCode();
	}

	@Override
	public String toString() {
		return "ResourceKey[" + registry + " / " + location + "]";
	}
}
