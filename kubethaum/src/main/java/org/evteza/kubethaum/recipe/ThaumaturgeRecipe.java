/*
 * Adds script methods to Thaumaturge recipes for research requirements and aspect costs. The cost
 * methods find the recipe's cost key, which is aspects or else crystals. They encode its
 * AspectList to JSON, edit the JSON, and decode it back through the same codec before storing it,
 * so every edit passes the codec's checks.
 */
package org.evteza.kubethaum.recipe;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.leclowndu93150.thaumaturge.api.aspect.AspectList;

import dev.latvian.mods.kubejs.recipe.KubeRecipe;
import dev.latvian.mods.kubejs.recipe.RecipeKey;
import dev.latvian.mods.kubejs.recipe.schema.RecipeSchema;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.evteza.kubethaum.ThaumaturgeBinding;
import org.evteza.kubethaum.research.ResearchJson;

public final class ThaumaturgeRecipe extends KubeRecipe {
	/**
	 * Both research overloads hand off to ThaumaturgeBinding and return its result for chaining.
	 */
	public KubeRecipe research(String entry) {
		return ThaumaturgeBinding.requireResearch(this, entry);
	}

	public KubeRecipe research(String entry, int stage) {
		return ThaumaturgeBinding.requireResearch(this, entry, stage);
	}

	public ThaumaturgeRecipe aspect(String id, int amount) {
		RecipeKey<AspectList> key = costKey();
		AspectList costs = getValue(key);
		JsonObject json = new JsonObject();
		// A missing cost is encoded as AspectList.EMPTY so the added aspect has a list to join.
		json.add(key.name, key.codec.encodeStart(type.event.ops.json(), costs == null ? AspectList.EMPTY : costs).getOrThrow());
		ResearchJson.aspect(json, key.name, id, amount);
		setValue(key, key.codec.parse(type.event.ops.json(), json.get(key.name)).getOrThrow());
		return this;
	}

	public ThaumaturgeRecipe scaleAspects(double factor) {
		// Zero, negative, NaN and infinite factors are rejected before any amount changes.
		if (!Double.isFinite(factor) || factor <= 0) {
			throw new IllegalArgumentException("Aspect multiplier must be finite and positive");
		}
		RecipeKey<AspectList> key = costKey();
		AspectList costs = getValue(key);
		// A recipe with no cost set is returned unchanged.
		if (costs == null) {
			return this;
		}
		JsonArray json = key.codec.encodeStart(type.event.ops.json(), costs).getOrThrow().getAsJsonArray();
		for (JsonElement element : json) {
			JsonObject entry = element.getAsJsonObject();
			// Rounds the exact decimal product up, so a positive amount never scales to zero and
			// 100 * 1.1 stays 110. For example, 3 * 0.1 = 0.3 becomes 1. Overflow is checked
			// before the int cast.
			double amount = BigDecimal.valueOf(factor).multiply(BigDecimal.valueOf(entry.get("amount").getAsInt()))
				.setScale(0, RoundingMode.CEILING).doubleValue();
			// Without this check, the int cast would silently clamp an oversized product to
			// Integer.MAX_VALUE.
			if (amount > Integer.MAX_VALUE) {
				throw new IllegalArgumentException("Scaled aspect amount is too large");
			}
			entry.addProperty("amount", (int) amount);
		}
		setValue(key, key.codec.parse(type.event.ops.json(), json).getOrThrow());
		return this;
	}

	@SuppressWarnings("unchecked")
	private RecipeKey<AspectList> costKey() {
		RecipeSchema schema = type.schemaType.schema;
		// aspects takes priority; crystals is tried only when the schema has no aspects key.
		RecipeKey<AspectList> key = schema.getOptionalKey("aspects");
		if (key == null) {
			key = schema.getOptionalKey("crystals");
		}
		if (key == null) {
			throw new IllegalArgumentException("Recipe '" + id + "' has no aspect cost");
		}
		return key;
	}
}
