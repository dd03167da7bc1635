// Stand-in for KubeJS's RecipeComponent: turns script values into a recipe key's value, written through its codec.
package dev.latvian.mods.kubejs.recipe.component;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.Codec;

import dev.latvian.mods.kubejs.recipe.RecipeKey;
import dev.latvian.mods.kubejs.recipe.RecipeScriptContext;
import dev.latvian.mods.rhino.type.TypeInfo;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;

public interface RecipeComponent<T> {
	RecipeComponentType type();

	Codec<T> codec();

	T wrap(RecipeScriptContext context, Object from);

	/**
	 * No role is recorded here, so inputKey, outputKey and otherKey make identical keys, unlike
	 * KubeJS, where each tags the key with its role.
	 */
	default RecipeKey<T> inputKey(String name) {
		return new RecipeKey<>(this, name);
	}

	default RecipeKey<T> outputKey(String name) {
		return new RecipeKey<>(this, name);
	}

	default RecipeKey<T> otherKey(String name) {
		return new RecipeKey<>(this, name);
	}

	default RecipeComponent<List<T>> asList() {
		return new SimpleRecipeComponent<>(RecipeComponentType.key(Identifier.parse("kubejs:list")), codec().listOf(), TypeInfo.OBJECT);
	}

	default <K> RecipeComponent<Map<K, T>> asMap(RecipeComponent<K> key) {
		Codec<T> value = codec();
		return new SimpleRecipeComponent<>(RecipeComponentType.key(Identifier.parse("kubejs:map")), Codec.of((ops, json) -> {
			if (!json.isJsonObject()) throw new IllegalArgumentException("Not an object: " + json);
			var map = new LinkedHashMap<K, T>();
			json.getAsJsonObject().asMap().forEach((name, element) -> map.put(key.codec().read(ops, new JsonPrimitive(name)), value.read(ops, element)));
			return map;
		}, (ops, map) -> {
			var json = new JsonObject();
			map.forEach((name, element) -> json.add(key.codec().write(ops, name).getAsString(), value.write(ops, element)));
			return json;
		}), TypeInfo.OBJECT);
	}
}
