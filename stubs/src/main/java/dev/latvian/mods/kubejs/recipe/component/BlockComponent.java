// Stand-in for KubeJS's BlockComponent: a block by its id, checked against the block registry.
package dev.latvian.mods.kubejs.recipe.component;

import com.google.gson.JsonPrimitive;
import com.mojang.serialization.Codec;

import dev.latvian.mods.rhino.type.TypeInfo;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;

public final class BlockComponent {
	public static final RecipeComponent<Block> BLOCK = new SimpleRecipeComponent<>(RecipeComponentType.key(Identifier.parse("kubejs:block")),
		Codec.of((ops, json) -> {
			var value = Codec.STRING.read(ops, json);
			var id = Identifier.tryParse(value);
			if (id == null || !BuiltInRegistries.BLOCK.containsKey(id)) throw new IllegalArgumentException("Unknown block '" + value + "'");
			return BuiltInRegistries.BLOCK.getOptional(id).get();
		}, (ops, block) -> new JsonPrimitive(BuiltInRegistries.BLOCK.getKey(block).toString())), TypeInfo.OBJECT);

	private BlockComponent() {
	}
}
