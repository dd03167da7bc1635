// Stand-in for Thaumaturge's InfusionEnchantment: the enchantment an infusion applies, written {"id": "minecraft:sharpness", "level": 2}.
package com.leclowndu93150.thaumaturge.api.items;

import com.google.gson.JsonObject;
import com.leclowndu93150.thaumaturge.util.JsonFields;
import com.mojang.serialization.Codec;

import net.minecraft.resources.Identifier;

public record InfusionEnchantment(Identifier id, int level) {
	/** id is a namespaced id; level is at least 1 and defaults to 1. */
	public static final Codec<InfusionEnchantment> CODEC = Codec.of((ops, json) -> {
		var object = JsonFields.object(json);
		return new InfusionEnchantment(JsonFields.get(ops, object, "id", JsonFields.NAMESPACED_ID), JsonFields.get(ops, object, "level", JsonFields.atLeast(1), 1));
	}, (ops, enchantment) -> JsonFields.put(ops, JsonFields.put(ops, new JsonObject(), "id", JsonFields.NAMESPACED_ID, enchantment.id), "level", Codec.INT, enchantment.level));
}
