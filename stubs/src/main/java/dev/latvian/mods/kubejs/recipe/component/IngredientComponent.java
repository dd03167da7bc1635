// Stand-in for KubeJS's IngredientComponent: an ingredient as Minecraft writes it, an item id or a "#namespace:path" tag.
package dev.latvian.mods.kubejs.recipe.component;

import com.google.gson.JsonPrimitive;
import com.mojang.serialization.Codec;

import dev.latvian.mods.rhino.type.TypeInfo;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class IngredientComponent {
	public static final RecipeComponent<String> INGREDIENT = new SimpleRecipeComponent<>(RecipeComponentType.key(Identifier.parse("kubejs:ingredient")),
		Codec.of((ops, json) -> {
			var value = Codec.STRING.read(ops, json);
			if (value.startsWith("#")) {
				var tag = Identifier.tryParse(value.substring(1));
				if (tag == null) throw new IllegalArgumentException("Invalid tag '" + value + "'");
				return "#" + tag;
			}
			var id = Identifier.tryParse(value);
			if (id == null || !BuiltInRegistries.ITEM.containsKey(id)) throw new IllegalArgumentException("Unknown item '" + value + "'");
			return id.toString();
		}, (ops, value) -> new JsonPrimitive(value)), TypeInfo.OBJECT);

	private IngredientComponent() {
	}
}
