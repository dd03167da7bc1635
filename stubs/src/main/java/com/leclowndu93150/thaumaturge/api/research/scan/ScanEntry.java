// Stand-in for Thaumaturge's ScanEntry: what scanning grants a progress key for, decoded from data/<namespace>/thaumaturge/scan/*.json.
package com.leclowndu93150.thaumaturge.api.research.scan;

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
		Optional<List<Holder<EntityType<?>>>> entities, JsonObject json) {
	public static final ResourceKey<Registry<ScanEntry>> REGISTRY_KEY = ResourceKey.createRegistryKey(Identifier.fromNamespaceAndPath("thaumaturge", "scan"));
	public static final Codec<ScanEntry> CODEC = JsonFields.object(fields -> new ScanEntry(fields.get("key", JsonFields.NAMESPACED_ID),
			targets(fields, "items", BuiltInRegistries.ITEM), targets(fields, "blocks", BuiltInRegistries.BLOCK),
			targets(fields, "entities", BuiltInRegistries.ENTITY_TYPE), fields.json()), ScanEntry::json);

	private static <T> Optional<List<Holder<T>>> targets(JsonFields fields, String name, Registry<T> registry) {
		return Optional.ofNullable(fields.get(name, JsonFields.list(Identifier.CODEC.<Holder<T>>xmap(id -> registry.get(id)
				.orElseThrow(() -> new IllegalArgumentException("Unknown " + registry.key().location().getPath() + " '" + id + "'")), holder -> registry.getKey(holder.value()))), null));
	}
}
