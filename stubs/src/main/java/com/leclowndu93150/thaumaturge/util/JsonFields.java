// Part of the Thaumaturge stand-in: reads and writes the JSON fields of its records (the game builds these codecs with DFU).
package com.leclowndu93150.thaumaturge.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DynamicOps;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Predicate;

import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;

public final class JsonFields {
	/** An id that names its namespace ("ignis" alone is refused rather than read as minecraft:ignis). */
	public static final Codec<Identifier> NAMESPACED_ID = Codec.STRING.xmap(id -> {
		if (!isNamespacedId(id)) throw new IllegalArgumentException("Expected a namespaced id, got '" + id + "'");
		return Identifier.parse(id);
	}, Identifier::toString);
	public static final Codec<String> TEXT = validate(Codec.STRING, text -> !text.isBlank(), text -> "Text must not be blank");
	public static final Codec<JsonObject> OBJECT = Codec.of((ops, json) -> object(json).deepCopy(), (ops, json) -> json.deepCopy());

	private JsonFields() {
	}

	public static boolean isNamespacedId(String id) {
		return id.indexOf(':') >= 0 && Identifier.tryParse(id) != null;
	}

	public static JsonObject object(JsonElement json) {
		if (json == null || !json.isJsonObject()) throw new IllegalArgumentException("Not a JSON object: " + json);
		return json.getAsJsonObject();
	}

	public static <A> A get(DynamicOps<?> ops, JsonObject json, String name, Codec<A> codec) {
		if (!json.has(name)) throw new IllegalArgumentException("No key " + name + " in " + json);
		try {
			return codec.read(ops, json.get(name));
		} catch (RuntimeException error) {
			var message = String.valueOf(error.getMessage());
			throw new IllegalArgumentException(name + (message.startsWith("[") ? "" : ": ") + message, error);
		}
	}

	public static <A> A get(DynamicOps<?> ops, JsonObject json, String name, Codec<A> codec, A fallback) {
		return json.has(name) ? get(ops, json, name, codec) : fallback;
	}

	public static <A> Optional<A> optional(DynamicOps<?> ops, JsonObject json, String name, Codec<A> codec) {
		return json.has(name) ? Optional.of(get(ops, json, name, codec)) : Optional.empty();
	}

	public static <A> JsonObject put(DynamicOps<?> ops, JsonObject json, String name, Codec<A> codec, A value) {
		json.add(name, codec.write(ops, value));
		return json;
	}

	public static <A> JsonObject putOptional(DynamicOps<?> ops, JsonObject json, String name, Codec<A> codec, Optional<A> value) {
		value.ifPresent(present -> put(ops, json, name, codec, present));
		return json;
	}

	public static <A> Codec<A> validate(Codec<A> codec, Predicate<? super A> valid, Function<? super A, String> message) {
		return Codec.of((ops, json) -> {
			A value = codec.read(ops, json);
			if (!valid.test(value)) throw new IllegalArgumentException(message.apply(value));
			return value;
		}, codec::write);
	}

	public static Codec<Integer> atLeast(int min) {
		return validate(Codec.INT, value -> value >= min, value -> "Expected at least " + min + ", got " + value);
	}

	/** A list whose errors name the index: "[2]: ...". */
	public static <A> Codec<List<A>> list(Codec<A> codec) {
		return Codec.of((ops, json) -> {
			if (!json.isJsonArray()) throw new IllegalArgumentException("Not a list: " + json);
			var list = new ArrayList<A>();
			for (var element : json.getAsJsonArray()) {
				try {
					list.add(codec.read(ops, element));
				} catch (RuntimeException error) {
					throw new IllegalArgumentException("[" + list.size() + "]: " + error.getMessage(), error);
				}
			}
			return List.copyOf(list);
		}, codec.listOf()::write);
	}

	public static <A> Codec<List<A>> nonEmptyList(Codec<A> codec) {
		return validate(list(codec), list -> !list.isEmpty(), list -> "Needs at least one element");
	}

	/** Ids of a built-in registry, each of which must be registered. */
	public static <T> Codec<Holder<T>> holder(MappedRegistry<T> registry, String what) {
		return Identifier.CODEC.<Holder<T>>xmap(id -> registry.get(id)
				.orElseThrow(() -> new IllegalArgumentException("Unknown " + what + " '" + id + "'")), holder -> registry.getKey(holder.value()));
	}

	/** An id resolved through the registries that the ops reach (those loaded so far); an unknown one fails. */
	public static <T> Codec<Holder.Reference<T>> reference(ResourceKey<Registry<T>> registry, String what) {
		return Codec.of((ops, json) -> resolve(ops, registry, NAMESPACED_ID.read(ops, json), what),
				(ops, holder) -> NAMESPACED_ID.write(ops, holder.key().location()));
	}

	private static <T> Holder.Reference<T> resolve(DynamicOps<?> ops, ResourceKey<Registry<T>> registry, Identifier id, String what) {
		if (!(ops instanceof RegistryOps<?> registryOps)) throw new IllegalArgumentException("Cannot resolve " + what + " '" + id + "' without registry access");
		return registryOps.<T>getter(registry).orElseThrow(() -> new IllegalArgumentException("No registry " + registry.location() + " to resolve " + what + " '" + id + "' in"))
				.get(ResourceKey.create(registry, id)).orElseThrow(() -> new IllegalArgumentException("Unknown " + what + " '" + id + "'"));
	}
}
