// Stand-in for Thaumaturge's InfusionEnchantment: the enchantment an infusion applies, written {"id": "minecraft:sharpness", "level": 2}.
package com.leclowndu93150.thaumaturge.api.items;

import com.leclowndu93150.thaumaturge.util.JsonFields;
import com.mojang.serialization.Codec;

import net.minecraft.resources.Identifier;

public record InfusionEnchantment(Identifier id, int level) {
	public static final Codec<InfusionEnchantment> CODEC = JsonFields.object(
			fields -> new InfusionEnchantment(fields.get("id", JsonFields.NAMESPACED_ID), fields.get("level", JsonFields.atLeast(1), 1)),
			enchantment -> JsonFields.jsonOf("id", enchantment.id.toString(), "level", enchantment.level));
}
