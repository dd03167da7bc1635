// Stand-in for KubeJS's RecipeComponentType: the id under which a recipe component is registered.
package dev.latvian.mods.kubejs.recipe.component;

import net.minecraft.resources.Identifier;

public record RecipeComponentType(Identifier id) {
	public static RecipeComponentType key(Identifier id) {
		return new RecipeComponentType(id);
	}
}
