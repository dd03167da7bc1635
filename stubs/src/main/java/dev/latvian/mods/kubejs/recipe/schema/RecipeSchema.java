// Stand-in for KubeJS's RecipeSchema: a recipe type's keys, the keys its script call takes, and its recipe factory.
package dev.latvian.mods.kubejs.recipe.schema;

import dev.latvian.mods.kubejs.recipe.RecipeKey;

import java.util.List;

public final class RecipeSchema {
	public final List<RecipeKey<?>> keys;
	public KubeRecipeFactory factory = KubeRecipeFactory.DEFAULT;
	private List<RecipeKey<?>> constructorKeys;

	public RecipeSchema(RecipeKey<?>... keys) {
		this.keys = List.of(keys);
	}

	/**
	 * Each call replaces the single key list here, unlike KubeJS, where a schema keeps several
	 * constructors told apart by their argument count.
	 */
	public RecipeSchema constructor(RecipeKey<?>... keys) {
		constructorKeys = List.of(keys);
		return this;
	}

	public RecipeSchema factory(KubeRecipeFactory factory) {
		this.factory = factory;
		return this;
	}

	public List<RecipeKey<?>> constructorKeys() {
		return constructorKeys != null ? constructorKeys : keys.stream().filter(key -> !key.isOptional).toList();
	}

	@SuppressWarnings("unchecked")
	public <T> RecipeKey<T> getOptionalKey(String name) {
		return (RecipeKey<T>) keys.stream().filter(key -> key.name.equals(name)).findFirst().orElse(null);
	}
}
