// Stand-in for Thaumaturge's AspectList: aspects with their amounts, in order.
package com.leclowndu93150.thaumaturge.api.aspect;

import com.leclowndu93150.thaumaturge.util.JsonFields;
import com.mojang.serialization.Codec;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;

public record AspectList(Map<Identifier, Integer> amounts) {
	public static final AspectList EMPTY = new AspectList(Map.of());
	public static final Codec<AspectList> CODEC = JsonFields.list(JsonFields.object(
			fields -> Map.entry(fields.get("aspect", JsonFields.NAMESPACED_ID), fields.get("amount", JsonFields.atLeast(1))),
			(Map.Entry<Identifier, Integer> entry) -> JsonFields.jsonOf("aspect", entry.getKey().toString(), "amount", entry.getValue()))).xmap(entries -> {
		var amounts = new LinkedHashMap<Identifier, Integer>();
		for (var entry : entries) {
			if (amounts.put(entry.getKey(), entry.getValue()) != null) throw new IllegalArgumentException("[" + amounts.size() + "]: Aspect " + entry.getKey() + " is listed twice");
		}
		return new AspectList(Collections.unmodifiableMap(amounts));
	}, list -> List.copyOf(list.amounts.entrySet()));
	public static final Codec<AspectList> NON_EMPTY_CODEC = JsonFields.validate(CODEC, list -> !list.amounts.isEmpty(), list -> "Aspect list must not be empty");
}
