// Stand-in for Minecraft's BuiltInRegistries: the game's fixed registries, with a handful of entries.
package net.minecraft.core.registries;

import com.mojang.serialization.Lifecycle;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.RegistrationInfo;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.level.block.Block;

/**
 * Only the listed names are registered, in this fixed order. These registries are never frozen, so
 * more can still be registered at run time, whereas Minecraft freezes its built-in registries
 * after bootstrap.
 */
public final class BuiltInRegistries {
	public static final MappedRegistry<Item> ITEM = new MappedRegistry<>(Registries.ITEM, Lifecycle.stable());
	public static final MappedRegistry<Block> BLOCK = new MappedRegistry<>(Registries.BLOCK, Lifecycle.stable());
	public static final MappedRegistry<EntityType<?>> ENTITY_TYPE = new MappedRegistry<>(Registries.ENTITY_TYPE, Lifecycle.stable());
	public static final MappedRegistry<MobEffect> MOB_EFFECT = new MappedRegistry<>(Registries.MOB_EFFECT, Lifecycle.stable());

	static {
		for (var name : new String[] {"air", "diamond", "coal", "iron_ingot", "gold_ingot", "emerald", "redstone", "stick", "string",
				"feather", "blaze_rod", "amethyst_shard", "apple", "golden_apple", "book", "enchanted_book"}) {
			register(ITEM, name, new Item("item.minecraft." + name));
		}
		for (var name : new String[] {"stone", "glass", "obsidian", "bookshelf", "crafting_table", "fire"}) {
			var block = register(BLOCK, name, new Block("block.minecraft." + name));
			if (!name.equals("fire")) block.setItem(register(ITEM, name, new Item(block.getDescriptionId())));
		}
		for (var name : new String[] {"zombie", "skeleton", "creeper", "ender_dragon"}) {
			var type = register(ENTITY_TYPE, name, new EntityType<>("entity.minecraft." + name));
			if (!name.equals("ender_dragon")) register(ITEM, name + "_spawn_egg", new SpawnEggItem(type, "item.minecraft." + name + "_spawn_egg"));
		}
		for (var name : new String[] {"speed", "strength", "night_vision", "regeneration"}) {
			register(MOB_EFFECT, name, new MobEffect("effect.minecraft." + name));
		}
	}

	private BuiltInRegistries() {
	}

	private static <V, T extends V> T register(MappedRegistry<V> registry, String name, T value) {
		registry.register(ResourceKey.create(registry.key(), Identifier.withDefaultNamespace(name)), value, RegistrationInfo.BUILT_IN);
		return value;
	}
}
