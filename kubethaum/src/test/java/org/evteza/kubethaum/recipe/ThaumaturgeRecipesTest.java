/*
 * Registers the plugin's schemas in a fresh registry and builds a recipes event whose registry
 * access holds one research entry, thaumaturge:alchemy with three stages. make calls the event's
 * recipe function for thaumaturge:<type> with the arguments a script would pass. The tests check
 * the JSON each recipe writes and the fluent aspect, scaleAspects and research calls on
 * ThaumaturgeRecipe. They also check the messages thrown when a component rejects a value. fails
 * and json are shared with InfernalBonusesTest.
 */
package org.evteza.kubethaum.recipe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.leclowndu93150.thaumaturge.api.research.IResearchEntry;
import com.mojang.serialization.Lifecycle;

import dev.latvian.mods.kubejs.recipe.KubeRecipe;
import dev.latvian.mods.kubejs.recipe.RecipesKubeEvent;
import dev.latvian.mods.kubejs.recipe.schema.RecipeSchemaRegistry;

import java.util.List;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.RegistrationInfo;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

import org.evteza.kubethaum.KubeThaumPlugin;
import org.evteza.kubethaum.ThaumaturgeBinding;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

/** Thaumaturge recipes built as the recipes event builds them (script numbers come as doubles). */
class ThaumaturgeRecipesTest {
	private final RecipesKubeEvent event = event();

	@Test
	void schemasBuildThaumaturgeRecipes() {
		// Aspects come in as an object of id to amount and are written as a list of aspect and
		// amount pairs; the result gains count 1.
		var crucible = make("crucible", "minecraft:diamond", "minecraft:coal", json("{'thaumaturge:ignis': 5}"));
		assertInstanceOf(ThaumaturgeRecipe.class, crucible);
		assertEquals(json("{type: 'thaumaturge:crucible', result: {id: 'minecraft:diamond', count: 1}, catalyst: 'minecraft:coal',"
				+ " aspects: [{aspect: 'thaumaturge:ignis', amount: 5}]}"), crucible.json);
		var infusion = make("infusion", "minecraft:golden_apple", "minecraft:apple", json("['minecraft:gold_ingot', '#c:ingots']"), json("{'thaumaturge:ordo': 8}"));
		// Key order is checked too; instability is absent because an unset optional key is not
		// written, yet its value reads as 0.
		assertEquals(List.of("type", "result", "catalyst", "components", "aspects"), List.copyOf(infusion.json.keySet()));
		assertEquals(Integer.valueOf(0), infusion.getValue(infusion.type.schemaType.schema.getOptionalKey("instability")));
		// crystals is not given here, and it is still written, as an empty list.
		var arcane = make("arcane_workbench_shapeless", "minecraft:book", json("['minecraft:stick']"), 10.0);
		assertEquals(json("[]"), arcane.json.get("crystals"));
	}

	@Test
	void aspectAndScaleAspectsEditTheCost() {
		var recipe = (ThaumaturgeRecipe) make("crucible", "minecraft:diamond", "minecraft:coal", json("{'thaumaturge:ignis': 3}"));
		// Trace: ignis 3, then aqua 2 is appended, then ignis 4 replaces 3 in place, then times
		// 1.5 gives ignis 6 and aqua 3.
		recipe.aspect("thaumaturge:aqua", 2).aspect("thaumaturge:ignis", 4).scaleAspects(1.5);
		assertEquals(json("[{aspect: 'thaumaturge:ignis', amount: 6}, {aspect: 'thaumaturge:aqua', amount: 3}]"), recipe.json.get("aspects"));
		fails("Aspect multiplier must be finite and positive", () -> recipe.scaleAspects(0));
		var arcane = (ThaumaturgeRecipe) make("arcane_workbench_shapeless", "minecraft:book", json("['minecraft:stick']"), 10.0);
		// On an arcane workbench recipe, aspect writes into crystals.
		assertEquals(json("[{aspect: 'thaumaturge:aer', amount: 2}]"), arcane.aspect("thaumaturge:aer", 2).json.get("crystals"));
		// Same recipe: aer 100 replaces the 2, and 100 times 1.1 is written as the whole number
		// 110.
		assertEquals(json("[{aspect: 'thaumaturge:aer', amount: 110}]"), arcane.aspect("thaumaturge:aer", 100).scaleAspects(1.1).json.get("crystals"));
	}

	@Test
	void researchGatesResolveLoadedResearch() {
		var recipe = (ThaumaturgeRecipe) make("crucible", "minecraft:diamond", "minecraft:coal", json("{'thaumaturge:ignis': 3}"));
		// Without a stage, only the entry is written.
		assertEquals(json("{entry: 'thaumaturge:alchemy'}"), recipe.research("thaumaturge:alchemy").json.get("research"));
		assertEquals(json("{entry: 'thaumaturge:alchemy', stage: 3}"), recipe.research("thaumaturge:alchemy", 3).json.get("research"));
		var dust = make("dust_trigger_simple", "minecraft:bookshelf", "minecraft:stone");
		// The binding's call adds the same gate, here to a dust trigger recipe.
		assertEquals(json("{entry: 'thaumaturge:alchemy', stage: 2}"), ThaumaturgeBinding.requireResearch(dust, "thaumaturge:alchemy", 2).json.get("research"));
		fails("Unknown research 'thaumaturge:nope' in recipe gate", () -> recipe.research("thaumaturge:nope"));
		// Stage 4 fails because the registered alchemy entry lists three stages.
		fails("Recipe gate stage exceeds 3 stages of 'thaumaturge:alchemy'", () -> recipe.research("thaumaturge:alchemy", 4));
	}

	@Test
	void scriptValuesAreCheckedByTheirComponents() {
		fails("Aspect list must not be empty", () -> make("crucible", "minecraft:diamond", "minecraft:coal", json("{}")));
		// vitium is not primal, so crystals rejects it.
		fails("Not a primal aspect: thaumaturge:vitium", () -> make("arcane_workbench_shapeless", "minecraft:book", json("['minecraft:stick']"), 1.0).set("crystals", json("{'thaumaturge:vitium': 1}")));
		// A null result leaves the key out rather than failing.
		var infusion = make("infusion", null, "minecraft:apple", json("['minecraft:gold_ingot']"), json("{'thaumaturge:ordo': 8}"));
		assertFalse(infusion.json.has("result"));
		// 101 is one above the 0 to 100 range, while 50.0, in range, is written as the integer 50.
		fails("Value 101 must be between 0 and 100", () -> infusion.set("instability", 101.0));
		assertEquals(json("50"), infusion.set("instability", 50.0).json.get("instability"));
	}

	/**
	 * Passes when any RuntimeException is thrown whose message contains the text; otherwise the
	 * full message is the failure text.
	 */
	static void fails(String message, Executable action) {
		var error = assertThrows(RuntimeException.class, action);
		assertTrue(error.getMessage().contains(message), error.getMessage());
	}

	static JsonElement json(String text) {
		return JsonParser.parseString(text);
	}

	private KubeRecipe make(String type, Object... args) {
		return event.recipeFunctions.get(Identifier.fromNamespaceAndPath("thaumaturge", type)).createRecipe(null, args);
	}

	private static RecipesKubeEvent event() {
		var schemas = new RecipeSchemaRegistry();
		new KubeThaumPlugin().registerRecipeSchemas(schemas);
		var research = new MappedRegistry<IResearchEntry>(IResearchEntry.REGISTRY_KEY, Lifecycle.stable());
		// Three stages, so gates up to stage 3 pass and stage 4 is rejected.
		research.register(ResourceKey.create(IResearchEntry.REGISTRY_KEY, Identifier.parse("thaumaturge:alchemy")), new IResearchEntry() {
			@Override
			public String name() {
				return "Alchemy";
			}

			@Override
			public List<?> stages() {
				return List.of(1, 2, 3);
			}
		}, RegistrationInfo.BUILT_IN);
		return new RecipesKubeEvent(schemas, RegistryAccess.of(List.of(research)));
	}
}
