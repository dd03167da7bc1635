/*
 * Drives the binding's infernal bonus calls against one data generator and compares the single
 * data map file they produce. Calls for the same input append to its list, and replace marks that
 * input replace: true. remove adds the input to the remove list. As the expected JSON shows,
 * adding to an input after removing it drops both its earlier entries and the removal. Bad counts,
 * chances and item ids, and a 65th entry for one input, fail with a message.
 */
package org.evteza.kubethaum.recipe;

import static org.evteza.kubethaum.recipe.ThaumaturgeRecipesTest.fails;
import static org.evteza.kubethaum.recipe.ThaumaturgeRecipesTest.json;
import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.latvian.mods.kubejs.generator.KubeDataGenerator;

import java.nio.charset.StandardCharsets;

import net.minecraft.resources.Identifier;

import org.evteza.kubethaum.ThaumaturgeBinding;
import org.junit.jupiter.api.Test;

/** The Thaumaturge binding's infernal bonus calls, as a data-generation script makes them. */
class InfernalBonusesTest {
	private final KubeDataGenerator data = new KubeDataGenerator();

	@Test
	void infernalBonusesAccumulateOneDataMap() {
		// Trace: coal gets diamond then emerald, stone gets replace with glass then obsidian, ores
		// gets iron, is removed, then gets gold only, and book stays only in remove.
		ThaumaturgeBinding.infernalBonus(data, "minecraft:coal", "minecraft:diamond", 1, 0.5F);
		ThaumaturgeBinding.infernalBonus(data, "#c:ores", "minecraft:iron_ingot", 2, 0.25F);
		ThaumaturgeBinding.infernalBonus(data, "minecraft:coal", "minecraft:emerald", 3, 1F);
		ThaumaturgeBinding.replaceInfernalBonus(data, "minecraft:stone", "minecraft:glass", 1, 0.5F);
		ThaumaturgeBinding.infernalBonus(data, "minecraft:stone", "minecraft:obsidian", 1, 0.5F);
		ThaumaturgeBinding.removeInfernalBonus(data, "minecraft:book");
		ThaumaturgeBinding.removeInfernalBonus(data, "#c:ores");
		ThaumaturgeBinding.infernalBonus(data, "#c:ores", "minecraft:gold_ingot", 1, 0.5F);
		var file = data.getGenerated(Identifier.parse("thaumaturge:data_maps/item/infernal_bonus.json"));
		// Both sides are parsed before comparing, so spacing in the file does not matter.
		assertEquals(json("{values: {'minecraft:coal': [{items: 'minecraft:diamond', count: 1, chance: 0.5}, {items: 'minecraft:emerald', count: 3, chance: 1}],"
				+ " 'minecraft:stone': {replace: true, value: [{items: 'minecraft:glass', count: 1, chance: 0.5}, {items: 'minecraft:obsidian', count: 1, chance: 0.5}]},"
				+ " '#c:ores': [{items: 'minecraft:gold_ingot', count: 1, chance: 0.5}]}, remove: ['minecraft:book']}"),
				json(new String(file.data().get(), StandardCharsets.UTF_8)));
	}

	@Test
	void badBonusesFailWithTheirMessage() {
		fails("Unknown item 'minecraft:nope'", () -> ThaumaturgeBinding.infernalBonus(data, "minecraft:coal", "minecraft:nope", 1, 0.5F));
		for (var count : new int[] {0, 65}) {
			fails("count must be between 1 and 64", () -> ThaumaturgeBinding.infernalBonus(data, "minecraft:coal", "minecraft:diamond", count, 0.5F));
		}
		for (var chance : new float[] {Float.NaN, 1.5F}) {
			fails("chance must be between 0 and 1", () -> ThaumaturgeBinding.infernalBonus(data, "minecraft:coal", "minecraft:diamond", 1, chance));
		}
		// The failed calls above must add nothing, so this loop leaves coal at exactly the 64
		// allowed entries.
		for (int i = 0; i < 64; i++) {
			ThaumaturgeBinding.infernalBonus(data, "minecraft:coal", "minecraft:diamond", 1, 0.5F);
		}
		fails("up to 64 entries per input", () -> ThaumaturgeBinding.infernalBonus(data, "minecraft:coal", "minecraft:diamond", 1, 0.5F));
	}
}
