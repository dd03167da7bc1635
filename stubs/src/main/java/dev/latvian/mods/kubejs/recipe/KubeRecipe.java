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
	/** Values in the order they were first set; optional keys hold their defaults. */
	final Map<RecipeKey<?>, Object> values = new LinkedHashMap<>();
	/** Keys set by the script or from Java; only these (and always-written keys) reach the JSON. */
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

	/** Sets a key of the schema by name from a script value, read through the key's component. */
	public KubeRecipe set(String name, Object value) {
		RecipeKey<Object> key = type.schemaType.schema.getOptionalKey(name);
		if (key == null) throw new IllegalArgumentException("Recipe type '" + type.id + "' has no key '" + name + "'");
		return setValue(key, type.wrap(key, context, value));
	}

	/** The recipe's id; without a namespace, kubejs's. */
	public KubeRecipe id(String id) {
		this.id = id.contains(":") ? Identifier.parse(id) : Identifier.fromNamespaceAndPath("kubejs", id);
		return this;
	}

	/** Writes the type and the keys into the JSON, keeping anything else already there. */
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
