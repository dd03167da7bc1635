// Stand-in for Minecraft's Enchantment: data-driven, decoded from data/<namespace>/enchantment/*.json;
// only its description is read.
package net.minecraft.world.item.enchantment;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.Codec;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public record Enchantment(Component description) {
	public static final Codec<Enchantment> DIRECT_CODEC = Codec.of((ops, json) -> {
		var description = json.getAsJsonObject().get("description");
		if (description == null) throw new IllegalArgumentException("No key description in " + json);
		// A description object is read only by its translate key, so arguments, fallback and style
		// are lost, unlike Minecraft's component codec.
		return new Enchantment(description.isJsonPrimitive() ? Component.literal(description.getAsString())
				: Component.translatable(description.getAsJsonObject().get("translate").getAsString()));
	}, (ops, enchantment) -> {
		var json = new JsonObject();
		json.add("description", enchantment.description() instanceof MutableComponent component && component.getKey() != null
				? translate(component.getKey()) : new JsonPrimitive(enchantment.description().getString()));
		return json;
	});

	private static JsonObject translate(String key) {
		var json = new JsonObject();
		json.addProperty("translate", key);
		return json;
	}
}
