// Stand-in for KubeJS's KubeRecipeFactory: makes the recipe object (a KubeRecipe subclass) of the schemas that use it.
package dev.latvian.mods.kubejs.recipe.schema;

import dev.latvian.mods.kubejs.recipe.KubeRecipe;

import java.util.function.Supplier;

import net.minecraft.resources.Identifier;

public record KubeRecipeFactory(Identifier id, Class<?> recipeType, Supplier<? extends KubeRecipe> factory) {
	public static final KubeRecipeFactory DEFAULT = new KubeRecipeFactory(Identifier.parse("kubejs:basic"), KubeRecipe.class, KubeRecipe::new);
}
