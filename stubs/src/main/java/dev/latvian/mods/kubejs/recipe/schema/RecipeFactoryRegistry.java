// Stand-in for KubeJS's RecipeFactoryRegistry: the recipe factories that plugins register, by id.
package dev.latvian.mods.kubejs.recipe.schema;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;

public final class RecipeFactoryRegistry {
	private final Map<Identifier, KubeRecipeFactory> factories = new LinkedHashMap<>();

	public void register(KubeRecipeFactory factory) {
		factories.put(factory.id(), factory);
	}

	public List<Identifier> list() {
		return List.copyOf(factories.keySet());
	}
}
