/*
 * A KubeJS recipe component in the kubethaum namespace that converts a script value to JSON and
 * decodes it with the given codec. With aspectMap set, an object is first rewritten as a list of
 * entries, so {"x": 2} becomes [{"aspect": "x", "amount": 2}]. Arrays and other values reach the
 * codec unchanged.
 */
package org.evteza.kubethaum.recipe;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;

import dev.latvian.mods.kubejs.recipe.RecipeScriptContext;
import dev.latvian.mods.kubejs.recipe.component.RecipeComponentType;
import dev.latvian.mods.kubejs.recipe.component.SimpleRecipeComponent;
import dev.latvian.mods.kubejs.util.JsonUtils;
import dev.latvian.mods.rhino.type.TypeInfo;

import java.util.Map;

import net.minecraft.resources.Identifier;

public final class NativeRecipeComponent<T> extends SimpleRecipeComponent<T> {
	/**
	 * When false, wrap is plain codec decoding with no rewrite.
	 */
	private final boolean aspectMap;

	public NativeRecipeComponent(String name, Codec<T> codec, boolean aspectMap) {
		super(RecipeComponentType.key(Identifier.fromNamespaceAndPath("kubethaum", name)), codec, TypeInfo.OBJECT);
		this.aspectMap = aspectMap;
	}

	@Override
	public T wrap(RecipeScriptContext context, Object from) {
		JsonElement json = JsonUtils.of(context.cx(), from);
		// Turn an {aspect: amount} object into the list of {aspect, amount} entries the codec expects
		if (aspectMap && json.isJsonObject()) {
			JsonArray array = new JsonArray();
			for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
				JsonObject cost = new JsonObject();
				cost.addProperty("aspect", entry.getKey());
				cost.add("amount", entry.getValue());
				array.add(cost);
			}
			json = array;
		}
		// Decode errors throw from getOrThrow, so a malformed value fails the script call instead
		// of producing null.
		return codec.parse(context.ops().json(), json).getOrThrow();
	}
}
