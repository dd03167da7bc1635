// Stand-in for KubeJS's KubeRecipe: a recipe made by a script, its key values and the JSON written from them.
package dev.latvian.mods.kubejs.recipe;

import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.Identifier;

public class KubeRecipe {
	public RecipeTypeFunction type;
	public Identifier id;
	public JsonObject json = new JsonObject();
	final Map<RecipeKey<?>, Object> values = new LinkedHashMap<>();
	final Set<RecipeKey<?>> written = new HashSet<>();
	RecipeScriptContext context;

	@SuppressWarnings("unchecked")
	public <T> T getValue(RecipeKey<T> key) {
		return (T) values.get(key);
	}

	public <T> KubeRecipe setValue(RecipeKey<T> key, T value) {
		values.put(key, value);
		written.add(key);
		save();
		return this;
	}

	public KubeRecipe set(String name, Object value) {
		RecipeKey<Object> key = type.schemaType.schema.getOptionalKey(name);
		if (key == null) throw new IllegalArgumentException("Recipe type '" + type.id + "' has no key '" + name + "'");
		return setValue(key, type.wrap(key, context, value));
	}

	public KubeRecipe id(String id) {
		this.id = id.contains(":") ? Identifier.parse(id) : Identifier.fromNamespaceAndPath("kubejs", id);
		return this;
	}

	@SuppressWarnings("unchecked")
	public void save() {
		json.addProperty("type", type.schemaType.serializerType);
		values.forEach((key, value) -> {
			if (value == null) {
				json.remove(key.name);
			} else if (written.contains(key) || key.writeDefault) {
				json.add(key.name, ((RecipeKey<Object>) key).codec.encodeStart(type.event.ops.json(), value).getOrThrow());
			}
		});
	}
}
