// Stand-in for Thaumaturge's AspectList: aspects with their amounts, in order.
package com.leclowndu93150.thaumaturge.api.aspect;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.leclowndu93150.thaumaturge.util.JsonFields;
import com.mojang.serialization.Codec;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public final class AspectList {
	public static final AspectList EMPTY = new AspectList(Map.of());
	/** A list of {aspect, amount}: each aspect a namespaced id, given once; each amount positive. */
	public static final Codec<AspectList> CODEC = Codec.of((ops, json) -> {
		if (!json.isJsonArray()) throw new IllegalArgumentException("Not a list of aspects: " + json);
		var amounts = new LinkedHashMap<Identifier, Integer>();
		for (var element : json.getAsJsonArray()) {
			try {
				var entry = JsonFields.object(element);
				var aspect = JsonFields.get(ops, entry, "aspect", JsonFields.NAMESPACED_ID);
				if (amounts.put(aspect, JsonFields.get(ops, entry, "amount", JsonFields.atLeast(1))) != null) {
					throw new IllegalArgumentException("Aspect " + aspect + " is listed twice");
				}
			} catch (RuntimeException error) {
				throw new IllegalArgumentException("[" + amounts.size() + "]: " + error.getMessage(), error);
			}
		}
		return new AspectList(amounts);
	}, (ops, list) -> {
		var array = new JsonArray();
		list.amounts.forEach((aspect, amount) -> {
			var entry = new JsonObject();
			entry.addProperty("aspect", aspect.toString());
			entry.addProperty("amount", amount);
			array.add(entry);
		});
		return array;
	});
	public static final Codec<AspectList> NON_EMPTY_CODEC = JsonFields.validate(CODEC, list -> !list.isEmpty(), list -> "Aspect list must not be empty");

	private final Map<Identifier, Integer> amounts;

	public AspectList(Map<Identifier, Integer> amounts) {
		this.amounts = Collections.unmodifiableMap(new LinkedHashMap<>(amounts));
	}

	public Map<Identifier, Integer> amounts() {
		return amounts;
	}

	public boolean isEmpty() {
		return amounts.isEmpty();
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof AspectList list && amounts.equals(list.amounts);
	}

	@Override
	public int hashCode() {
		return amounts.hashCode();
	}

	@Override
	public String toString() {
		return amounts.toString();
	}
}
