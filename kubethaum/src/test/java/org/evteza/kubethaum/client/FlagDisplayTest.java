/*
 * Builds frozen registries of research categories, research entries, scan entries and enchantments
 * from inline JSON, and puts them into a client level. It then checks how a prerequisite id is
 * named and drawn. show renders the prerequisite icon into a recording graphics object and joins
 * the tooltip name with every recorded draw call. Ids of the form
 * scanned/<kind>/<namespace>/<path>, and ids of scan entries, are expected to get a "Scanned:"
 * name and the subject's icon, while real research keeps its own. Anything else keeps its id as
 * name and the default sprite.
 */
package org.evteza.kubethaum.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonParser;
import com.leclowndu93150.thaumaturge.api.research.IResearchCategory;
import com.leclowndu93150.thaumaturge.api.research.IResearchEntry;
import com.leclowndu93150.thaumaturge.api.research.scan.ScanEntry;
import com.leclowndu93150.thaumaturge.client.screen.TTTooltips;
import com.leclowndu93150.thaumaturge.client.screen.research.detail.DetailFrame;
import com.leclowndu93150.thaumaturge.client.screen.research.detail.requirement.RequirementRowRenderer;
import com.leclowndu93150.thaumaturge.content.research.ResearchCategory;
import com.leclowndu93150.thaumaturge.content.research.ResearchEntry;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.Lifecycle;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.RegistrationInfo;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.enchantment.Enchantment;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The research screen's prerequisite name and icon, through the stand-in screen methods and the mod's client mixins. */
class FlagDisplayTest {
	/**
	 * The fallback draw as the recording graphics reports it; 4,8 are the x and y that show
	 * passes.
	 */
	private static final String DEFAULT_ICON = "sprite thaumaturge:research/prerequisite at 4,8 16x16";
	/**
	 * Each registry is decoded with only the earlier ones in reach, so categories must come before
	 * the entries that name them.
	 */
	private static final List<Registry<?>> REGISTRIES = new ArrayList<>();

	@BeforeAll
	static void showLevel() {
		register(IResearchCategory.REGISTRY_KEY, ResearchCategory.CODEC, "{'thaumaturge:basics': {icon: 'thaumaturge:a', background: 'thaumaturge:b'}}");
		register(IResearchEntry.REGISTRY_KEY, ResearchEntry.CODEC,
				"{'thaumaturge:alchemy': {category: 'thaumaturge:basics', name: 'Alchemy', icons: ['minecraft:apple'], stages: [{text: 'Boil'}]}}");
		// The apples scan entry has key thaumaturge:alchemy, which is also real research, to show
		// that research wins; flames lists fire before stone.
		register(ScanEntry.REGISTRY_KEY, ScanEntry.CODEC, "{'thaumaturge:stones': {key: 'thaumaturge:stones', blocks: ['minecraft:obsidian']},"
				+ " 'thaumaturge:flames': {key: 'thaumaturge:flames', blocks: ['minecraft:fire', 'minecraft:stone']},"
				+ " 'thaumaturge:apples': {key: 'thaumaturge:alchemy', items: ['minecraft:diamond']}}");
		// Only sharpness is registered, so the mending id must fall back to the default.
		register(Registries.ENCHANTMENT, Enchantment.DIRECT_CODEC, "{'minecraft:sharpness': {description: {translate: 'enchantment.minecraft.sharpness'}}}");
		Minecraft.getInstance().level = new ClientLevel(RegistryAccess.of(REGISTRIES));
	}

	@AfterAll
	static void closeLevel() {
		// Cleared so that later test classes do not see this level.
		Minecraft.getInstance().level = null;
	}

	@Test
	void showsScannedSubjectsByNameAndIcon() {
		// An entity is expected to be drawn as its spawn egg, an effect as its sprite and an
		// enchantment as an enchanted book.
		assertEquals("Scanned: Diamond | item minecraft:diamond at 4,8", show("thaumaturge:scanned/item/minecraft/diamond"));
		assertEquals("Scanned: Zombie | item minecraft:zombie_spawn_egg at 4,8", show("thaumaturge:scanned/entity/minecraft/zombie"));
		assertEquals("Scanned: Speed | sprite minecraft:mob_effect/speed at 4,8 16x16", show("thaumaturge:scanned/effect/minecraft/speed"));
		assertEquals("Scanned: Sharpness | item minecraft:enchanted_book at 4,8", show("thaumaturge:scanned/enchantment/minecraft/sharpness"));
		assertEquals("Scanned: Obsidian | item minecraft:obsidian at 4,8", show("thaumaturge:stones"));
		// Real research keeps its own display, even where a scan entry has its id as key.
		assertEquals("Alchemy | item minecraft:apple at 4,8", show("thaumaturge:alchemy"));
	}

	@Test
	void keepsTheDefaultForIdsThatNameNothing() {
		// In turn: an item that does not exist, an unknown kind, an enchantment that is not
		// registered, an id with too few segments, and a namespace other than thaumaturge.
		for (var id : List.of("thaumaturge:scanned/item/minecraft/nothing", "thaumaturge:scanned/potion/minecraft/speed",
				"thaumaturge:scanned/enchantment/minecraft/mending", "thaumaturge:scanned/item", "other:scanned/item/minecraft/diamond")) {
			assertEquals(id + " | " + DEFAULT_ICON, show(id));
		}
	}

	@Test
	void namesSubjectsWithoutAnIconAndDrawsTheDefault() {
		assertEquals("Scanned: Ender Dragon | " + DEFAULT_ICON, show("thaumaturge:scanned/entity/minecraft/ender_dragon"));
		// Only a scan entry's first block counts, and fire has no item form.
		assertEquals("Scanned: Fire | " + DEFAULT_ICON, show("thaumaturge:flames"));
	}

	private static String show(String prereq) {
		var id = Identifier.parse(prereq);
		var graphics = new GuiGraphicsExtractor();
		// A 200 by 100 frame at the origin; the icon goes at 4,8 inside it.
		new RequirementRowRenderer().drawPrerequisiteIcon(graphics, new DetailFrame(0, 0, 200, 100), 4, 8, id);
		// Draw calls are joined with "; ", so an extra draw would change the string and fail the
		// comparison.
		return TTTooltips.prereqEntryName(id).getString() + " | " + String.join("; ", graphics.drawn());
	}

	/** Decodes each value with the registries registered so far in reach. */
	private static <T> void register(ResourceKey<Registry<T>> key, Codec<? extends T> codec, String valuesById) {
		var ops = RegistryOps.create(JsonOps.INSTANCE, RegistryAccess.of(REGISTRIES));
		var registry = new MappedRegistry<T>(key, Lifecycle.stable());
		// getOrThrow makes a bad JSON value stop the setup instead of leaving the registry short.
		JsonParser.parseString(valuesById).getAsJsonObject().asMap().forEach((id, json) ->
				registry.register(ResourceKey.create(key, Identifier.parse(id)), codec.parse(ops, json).getOrThrow(), RegistrationInfo.BUILT_IN));
		REGISTRIES.add(registry.freeze());
	}
}
