// Part of the Thaumaturge stand-in: the fields of a JSON object being read, and the codecs of its records (the game builds these with DFU).
package com.leclowndu93150.thaumaturge.util;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DynamicOps;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;

public record JsonFields(DynamicOps<?> ops, JsonObject json) {
	public static final Codec<Identifier> NAMESPACED_ID = Codec.STRING.xmap(JsonFields::namespacedId, Identifier::toString);
	public static final Codec<String> TEXT = validate(Codec.STRING, text -> !text.isBlank(), text -> "Text must not be blank");

	// "ignis" alone is refused rather than read as minecraft:ignis.
	public static Identifier namespacedId(String id) {
		if (id.indexOf(':') < 0 || Identifier.tryParse(id) == null) throw new IllegalArgumentException("Expected a namespaced id, got '" + id + "'");
		return Identifier.parse(id);
	}

	public static <A> Codec<A> object(Function<JsonFields, A> reader, Function<A, JsonElement> writer) {
		return Codec.of((ops, json) -> reader.apply(new JsonFields(ops, json.getAsJsonObject())), (ops, value) -> writer.apply(value));
	}

	// Keys and values; a null value is left out.
	public static JsonObject jsonOf(Object... keysAndValues) {
		var json = new JsonObject();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			if (keysAndValues[i + 1] != null) json.add((String) keysAndValues[i], new Gson().toJsonTree(keysAndValues[i + 1]));
		}
		return json;
	}

	public <A> A get(String name, Codec<A> codec) {
		if (!json.has(name)) throw new IllegalArgumentException("No key " + name + " in " + json);
		return read(ops, json.get(name), name, codec);
	}

	public <A> A get(String name, Codec<A> codec, A fallback) {
		return json.has(name) ? get(name, codec) : fallback;
	}

	// Errors name the field: "name: ...", or "name[2]: ..." in a list.
	private static <A> A read(DynamicOps<?> ops, JsonElement json, String name, Codec<A> codec) {
		try {
			return codec.read(ops, json);
		} catch (RuntimeException error) {
			var message = String.valueOf(error.getMessage());
			throw new IllegalArgumentException(name + (message.startsWith("[") ? "" : ": ") + message, error);
		}
	}

	public static <A> Codec<A> validate(Codec<A> codec, Predicate<A> valid, Function<A, String> message) {
		return codec.xmap(value -> {
			if (!valid.test(value)) throw new IllegalArgumentException(message.apply(value));
			return value;
		}, value -> value);
	}

	public static Codec<Integer> atLeast(int min) {
		return validate(Codec.INT, value -> value >= min, value -> "Expected at least " + min + ", got " + value);
	}

	public static <A> Codec<List<A>> list(Codec<A> codec) {
		return Codec.of((ops, json) -> {
			var list = new ArrayList<A>();
			for (var element : json.getAsJsonArray()) list.add(read(ops, element, "[" + list.size() + "]", codec));
			return List.copyOf(list);
		}, codec.listOf()::write);
	}

	// Resolved through the registries that the ops reach (those loaded so far).
	public static <T> Codec<Holder.Reference<T>> reference(ResourceKey<Registry<T>> registry, String what) {
		return Codec.of((ops, json) -> {
			var id = NAMESPACED_ID.read(ops, json);
			return ((RegistryOps<?>) ops).<T>getter(registry).flatMap(lookup -> lookup.get(ResourceKey.create(registry, id)))
					.orElseThrow(() -> new IllegalArgumentException("Unknown " + what + " '" + id + "'"));
		}, (ops, holder) -> NAMESPACED_ID.write(ops, holder.key().location()));
	}
}
