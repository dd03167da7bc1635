// Stand-in for KubeJS's StringComponent: any string, or an id (written as "namespace:path").
package dev.latvian.mods.kubejs.recipe.component;

import com.mojang.serialization.Codec;

import dev.latvian.mods.rhino.type.TypeInfo;

import net.minecraft.resources.Identifier;

public final class StringComponent {
	public static final RecipeComponent<String> STRING = new SimpleRecipeComponent<>(RecipeComponentType.key(Identifier.parse("kubejs:string")), Codec.STRING, TypeInfo.OBJECT);
	public static final RecipeComponent<Identifier> ID = new SimpleRecipeComponent<>(RecipeComponentType.key(Identifier.parse("kubejs:id")), Identifier.CODEC, TypeInfo.OBJECT);

	private StringComponent() {
	}
}
