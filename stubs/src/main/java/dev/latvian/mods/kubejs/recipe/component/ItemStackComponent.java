// Stand-in for KubeJS's ItemStackComponent: an item stack, from "id", "Nx id" or {id, count}, written as {id, count}.
package dev.latvian.mods.kubejs.recipe.component;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;

import dev.latvian.mods.rhino.type.TypeInfo;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

public final class ItemStackComponent {
	public static final RecipeComponent<ItemStack> ITEM_STACK = new SimpleRecipeComponent<>(RecipeComponentType.key(Identifier.parse("kubejs:item_stack")),
		Codec.of((ops, json) -> read(json), (ops, stack) -> {
			var json = new JsonObject();
			json.addProperty("id", BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
			json.addProperty("count", stack.getCount());
			return json;
		}), TypeInfo.OBJECT);

	private ItemStackComponent() {
	}

	private static ItemStack read(JsonElement json) {
		String id;
		int count = 1;
		if (json.isJsonObject()) {
			id = Codec.STRING.read(null, json.getAsJsonObject().get("id"));
			if (json.getAsJsonObject().has("count")) count = Codec.INT.read(null, json.getAsJsonObject().get("count"));
		} else {
			id = Codec.STRING.read(null, json);
			var times = id.indexOf("x ");
			if (times > 0 && id.substring(0, times).chars().allMatch(Character::isDigit)) {
				count = Integer.parseInt(id.substring(0, times));
				id = id.substring(times + 2);
			}
		}
		if (count < 1) throw new IllegalArgumentException("Item count must be positive: " + json);
		var item = Identifier.tryParse(id);
		if (item == null || !BuiltInRegistries.ITEM.containsKey(item)) throw new IllegalArgumentException("Unknown item '" + id + "'");
		return new ItemStack(BuiltInRegistries.ITEM.getOptional(item).get(), count);
	}
}
