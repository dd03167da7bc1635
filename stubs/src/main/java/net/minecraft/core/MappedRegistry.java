// Stand-in for Minecraft's MappedRegistry: an ordered map of holders that can be frozen.
package net.minecraft.core;

import com.mojang.serialization.Lifecycle;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class MappedRegistry<T> implements Registry<T> {
	private final ResourceKey<? extends Registry<T>> key;
	private final Map<Identifier, Holder.Reference<T>> byId = new LinkedHashMap<>();
	private final Map<T, Identifier> ids = new LinkedHashMap<>();
	private boolean frozen;

	/**
	 * The lifecycle here, and the RegistrationInfo passed to register, are ignored; Minecraft's
	 * registry keeps them for each entry.
	 */
	public MappedRegistry(ResourceKey<? extends Registry<T>> key, Lifecycle lifecycle) {
		this.key = key;
	}

	public Holder.Reference<T> register(ResourceKey<T> key, T value, RegistrationInfo info) {
		if (frozen) throw new IllegalStateException("Registry is already frozen (trying to add key " + key + ")");
		if (byId.containsKey(key.location())) throw new IllegalStateException("Adding duplicate key '" + key + "' to registry");
		var holder = new Holder.Reference<>(key, value);
		byId.put(key.location(), holder);
		ids.put(value, key.location());
		return holder;
	}

	public Registry<T> freeze() {
		frozen = true;
		return this;
	}

	@Override
	public ResourceKey<? extends Registry<T>> key() {
		return key;
	}

	@Override
	public Optional<Holder.Reference<T>> get(Identifier id) {
		return Optional.ofNullable(byId.get(id));
	}

	@Override
	public Identifier getKey(T value) {
		return ids.get(value);
	}

	@Override
	public Stream<Holder.Reference<T>> listElements() {
		return byId.values().stream();
	}

	@Override
	public String toString() {
		return "Registry[" + key.location() + " (" + byId.size() + ")]";
	}
}
