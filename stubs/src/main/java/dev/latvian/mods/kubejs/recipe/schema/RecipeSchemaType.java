// Stand-in for KubeJS's RecipeSchemaType: a registered schema under its recipe type id.
package dev.latvian.mods.kubejs.recipe.schema;

import net.minecraft.resources.Identifier;

public final class RecipeSchemaType {
	public final Identifier id;
	public final String serializerType;
	public final RecipeSchema schema;

	public RecipeSchemaType(Identifier id, RecipeSchema schema) {
		this.id = id;
		this.serializerType = id.toString();
		this.schema = schema;
	}
}
