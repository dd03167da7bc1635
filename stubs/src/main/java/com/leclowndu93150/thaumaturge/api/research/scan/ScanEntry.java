// Stand-in for Thaumaturge's ScanEntry: what scanning grants a progress key for, decoded from data/<namespace>/thaumaturge/scan/*.json.
package com.leclowndu93150.thaumaturge.api.research.scan;

import static com.leclowndu93150.thaumaturge.util.JsonFields.optional;
import static com.leclowndu93150.thaumaturge.util.JsonFields.putOptional;

import com.google.gson.JsonObject;
import com.leclowndu93150.thaumaturge.util.JsonFields;
import com.mojang.serialization.Codec;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public record ScanEntry(Identifier key, Optional<List<Holder<Item>>> items, Optional<List<Holder<Block>>> blocks,
		Optional<List<Holder<EntityType<?>>>> entities) {
	public static final ResourceKey<Registry<ScanEntry>> REGISTRY_KEY = ResourceKey.createRegistryKey(Identifier.fromNamespaceAndPath("thaumaturge", "scan"));
	private static final Codec<List<Holder<Item>>> ITEMS = JsonFields.list(JsonFields.holder(BuiltInRegistries.ITEM, "item"));
	private static final Codec<List<Holder<Block>>> BLOCKS = JsonFields.list(JsonFields.holder(BuiltInRegistries.BLOCK, "block"));
	private static final Codec<List<Holder<EntityType<?>>>> ENTITIES = JsonFields.list(JsonFields.holder(BuiltInRegistries.ENTITY_TYPE, "entity type"));
	/** {key, items?, blocks?, entities?}: key is the progress flag granted; each target must be registered. */
	public static final Codec<ScanEntry> CODEC = Codec.of((ops, json) -> {
		var object = JsonFields.object(json);
		return new ScanEntry(JsonFields.get(ops, object, "key", JsonFields.NAMESPACED_ID), optional(ops, object, "items", ITEMS),
				optional(ops, object, "blocks", BLOCKS), optional(ops, object, "entities", ENTITIES));
	}, (ops, scan) -> {
		var json = JsonFields.put(ops, new JsonObject(), "key", JsonFields.NAMESPACED_ID, scan.key);
		putOptional(ops, json, "items", ITEMS, scan.items);
		putOptional(ops, json, "blocks", BLOCKS, scan.blocks);
		return putOptional(ops, json, "entities", ENTITIES, scan.entities);
	});
}
