// Stand-in for KubeJS's RecipeSchemaRegistry: the recipe schemas that plugins register, by recipe type id.
package dev.latvian.mods.kubejs.recipe.schema;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;

public final class RecipeSchemaRegistry {
	private final Map<Identifier, RecipeSchema> schemas = new LinkedHashMap<>();

	public void register(Identifier type, RecipeSchema schema) {
		schemas.put(type, schema);
	}

	public List<Identifier> list() {
		return List.copyOf(schemas.keySet());
	}

	public RecipeSchema get(Identifier type) {
		return schemas.get(type);
	}
}
