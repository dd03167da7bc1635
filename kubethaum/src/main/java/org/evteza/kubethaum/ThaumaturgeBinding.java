/*
 * Static helpers for server recipe scripts: the infernal bonus methods pass their arguments to
 * InfernalBonuses, the gate overloads build research-gate JSON through ResearchJson, and
 * requireResearch attaches such a gate to a recipe. requireResearch checks the recipe's serializer
 * against a fixed set and resolves the gate's research entry through the recipe event's JSON ops.
 * It then rejects a stage beyond that entry's stage count and stores the gate. A missing registry
 * getter is treated as being outside ServerEvents.recipes, so gating only works there.
 */
package org.evteza.kubethaum;

import com.google.gson.JsonObject;
import com.leclowndu93150.thaumaturge.api.research.IResearchEntry;

import dev.latvian.mods.kubejs.generator.KubeDataGenerator;
import dev.latvian.mods.kubejs.recipe.KubeRecipe;
import dev.latvian.mods.kubejs.recipe.RecipeKey;

import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

import org.evteza.kubethaum.recipe.InfernalBonuses;
import org.evteza.kubethaum.research.ResearchJson;

/**
 * Typed server recipe helpers for Thaumaturge's Minecraft-data-backed systems.
 */
public final class ThaumaturgeBinding {
	/**
	 * Serializer ids accepted by requireResearch, the same nine types ThaumaturgeRecipes registers
	 * schemas for; any other type is rejected before the recipe is changed.
	 */
	private static final Set<String> GATED_RECIPES = Set.of(
		"thaumaturge:arcane_workbench_shaped",
		"thaumaturge:arcane_workbench_shapeless",
		"thaumaturge:crucible",
		"thaumaturge:infusion",
		"thaumaturge:infusion_enchantment",
		"thaumaturge:runic_augment",
		"thaumaturge:dust_trigger_simple",
		"thaumaturge:dust_trigger_tag",
		"thaumaturge:dust_trigger_multiblock");

	private ThaumaturgeBinding() {
	}

	/**
	 * Passes false as the final InfernalBonuses.write flag; replaceInfernalBonus is identical
	 * except that it passes true.
	 */
	public static void infernalBonus(KubeDataGenerator data, String input, String output, int count, float chance) {
		InfernalBonuses.write(data, input, output, count, chance, false);
	}

	public static void replaceInfernalBonus(KubeDataGenerator data, String input, String output, int count, float chance) {
		InfernalBonuses.write(data, input, output, count, chance, true);
	}

	public static void removeInfernalBonus(KubeDataGenerator data, String input) {
		InfernalBonuses.remove(data, input);
	}

	public static JsonObject gate(String research) {
		return ResearchJson.gate(research, null, false);
	}

	public static JsonObject gate(String research, int stage) {
		return ResearchJson.gate(research, stage, false);
	}

	public static JsonObject gate(String research, int stage, boolean inverted) {
		return ResearchJson.gate(research, stage, inverted);
	}

	public static KubeRecipe requireResearch(KubeRecipe recipe, String research) {
		return requireResearch(recipe, gate(research));
	}

	public static KubeRecipe requireResearch(KubeRecipe recipe, String research, int stage) {
		return requireResearch(recipe, gate(research, stage));
	}

	private static KubeRecipe requireResearch(KubeRecipe recipe, JsonObject gate) {
		String serializer = recipe.type.schemaType.serializerType;
		if (!GATED_RECIPES.contains(serializer)) {
			throw new IllegalArgumentException("Recipe type '" + serializer
				+ "' does not support Thaumaturge ResearchGate");
		}

		// The gate JSON must carry an "entry" string that parses as an identifier.
		Identifier id = Identifier.parse(gate.get("entry").getAsString());
		HolderGetter<IResearchEntry> lookup = recipe.type.event.ops.json().getter(IResearchEntry.REGISTRY_KEY)
			.orElseThrow(() -> new IllegalArgumentException("ResearchGate must be configured inside ServerEvents.recipes"));
		Holder.Reference<IResearchEntry> entry = lookup.get(ResourceKey.create(IResearchEntry.REGISTRY_KEY, id)).orElseThrow(
			() -> new IllegalArgumentException("Unknown research '" + id + "' in recipe gate"));
		// Only an upper bound is enforced here: for an entry with 3 stages, stage 3 passes and
		// stage 4 throws, and a gate without a stage key skips the check.
		if (gate.has("stage") && gate.get("stage").getAsInt() > entry.value().stages().size()) {
			throw new IllegalArgumentException("Recipe gate stage exceeds " + entry.value().stages().size()
				+ " stages of '" + id + "'");
		}

		// A null key means the schema declares no research field, so the raw gate is added to the
		// recipe JSON and saved; otherwise the gate is decoded with that key's codec, and
		// getOrThrow throws if it does not fit.
		RecipeKey<Object> key = recipe.type.schemaType.schema.getOptionalKey("research");
		if (key == null) {
			recipe.json.add("research", gate);
			recipe.save();
		} else {
			recipe.setValue(key, key.codec.parse(recipe.type.event.ops.json(), gate).getOrThrow());
		}
		return recipe;
	}
}
