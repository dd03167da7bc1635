// Stand-in for KubeJS's RecipeTypeFunction: event.recipes.<namespace>.<path>(...), building a recipe through its schema.
package dev.latvian.mods.kubejs.recipe;

import dev.latvian.mods.kubejs.recipe.schema.RecipeSchemaType;
import dev.latvian.mods.rhino.BaseFunction;
import dev.latvian.mods.rhino.Context;
import dev.latvian.mods.rhino.Scriptable;
import dev.latvian.mods.rhino.Undefined;

import net.minecraft.resources.Identifier;

public final class RecipeTypeFunction extends BaseFunction {
	public final RecipesKubeEvent event;
	public final RecipeSchemaType schemaType;
	public final Identifier id;

	RecipeTypeFunction(RecipesKubeEvent event, RecipeSchemaType schemaType) {
		this.event = event;
		this.schemaType = schemaType;
		this.id = schemaType.id;
	}

	@Override
	public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
		return cx.wrap(scope, createRecipe(cx, args));
	}

	public KubeRecipe createRecipe(Context cx, Object... args) {
		var schema = schemaType.schema;
		var keys = schema.constructorKeys();
		// Only the exact count of the one constructor list is accepted in this stub, while KubeJS
		// picks among a schema's constructors by argument count.
		if (args.length != keys.size()) {
			throw new IllegalArgumentException("Recipe type '" + id + "' takes " + keys.size() + " arguments " + keys + ", got " + args.length);
		}
		var recipe = schema.factory.factory().get();
		recipe.type = this;
		recipe.id = event.nextId();
		recipe.context = new RecipeScriptContext(cx, event.ops);
		for (int i = 0; i < args.length; i++) {
			@SuppressWarnings("unchecked")
			var key = (RecipeKey<Object>) keys.get(i);
			if (args[i] != null && !Undefined.isUndefined(args[i])) {
				recipe.setValue(key, wrap(key, recipe.context, args[i]));
			}
		}
		for (var key : schema.keys) {
			if (!key.isOptional && !recipe.values.containsKey(key)) {
				throw new IllegalArgumentException("Recipe type '" + id + "' needs a value for '" + key.name + "'");
			}
			if (key.defaultValue != null) recipe.values.putIfAbsent(key, key.defaultValue);
		}
		recipe.save();
		event.add(recipe);
		return recipe;
	}

	<T> T wrap(RecipeKey<T> key, RecipeScriptContext context, Object from) {
		try {
			return key.component.wrap(context, from);
		} catch (RuntimeException error) {
			throw new IllegalArgumentException("Invalid '" + key.name + "' of recipe type '" + id + "': " + error.getMessage(), error);
		}
	}
}
