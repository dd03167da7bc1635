// Stand-in for KubeJS's RecipesKubeEvent: ServerEvents.recipes, where event.recipes.<namespace>.<path>(...) makes recipes.
package dev.latvian.mods.kubejs.recipe;

import com.mojang.serialization.JsonOps;

import dev.latvian.mods.kubejs.event.KubeEvent;
import dev.latvian.mods.kubejs.recipe.schema.RecipeSchemaRegistry;
import dev.latvian.mods.kubejs.recipe.schema.RecipeSchemaType;
import dev.latvian.mods.rhino.Scriptable;
import dev.latvian.mods.rhino.ScriptableObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;

public class RecipesKubeEvent implements KubeEvent {
	public final RegistryOpsContainer ops;
	public final Scriptable recipes = new Namespace();
	public final Map<Identifier, RecipeTypeFunction> recipeFunctions = new LinkedHashMap<>();
	private final List<KubeRecipe> created = new ArrayList<>();

	public RecipesKubeEvent(RecipeSchemaRegistry schemas, RegistryAccess registries) {
		ops = new RegistryOpsContainer(RegistryOps.create(JsonOps.INSTANCE, registries));
		for (var id : schemas.list()) {
			var function = new RecipeTypeFunction(this, new RecipeSchemaType(id, schemas.get(id)));
			recipeFunctions.put(id, function);
			if (!recipes.has(null, id.getNamespace(), recipes)) recipes.put(null, id.getNamespace(), recipes, new Namespace());
			var namespace = (Scriptable) recipes.get(null, id.getNamespace(), recipes);
			namespace.put(null, id.getPath(), namespace, function);
		}
	}

	public List<KubeRecipe> createdRecipes() {
		return Collections.unmodifiableList(created);
	}

	void add(KubeRecipe recipe) {
		created.add(recipe);
	}

	Identifier nextId() {
		return Identifier.fromNamespaceAndPath("kubejs", "generated/" + (created.size() + 1));
	}

	private static final class Namespace extends ScriptableObject {
		@Override
		public String getClassName() {
			return "Object";
		}
	}
}
