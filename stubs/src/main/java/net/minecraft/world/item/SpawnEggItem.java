// Stand-in for Minecraft's SpawnEggItem: the egg of an entity type.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.world.entity.EntityType;

public class SpawnEggItem extends Item {
	private static final Map<EntityType<?>, SpawnEggItem> BY_ID = new HashMap<>();

	public SpawnEggItem(EntityType<?> type, String descriptionId) {
		super(descriptionId);
		BY_ID.put(type, this);
	}

	public static Optional<SpawnEggItem> byId(EntityType<?> type) {
		return Optional.ofNullable(BY_ID.get(type));
	}
}
