// Stand-in for Minecraft's EntityType: a registered kind of entity with a translated name.
package net.minecraft.world.entity;

import net.minecraft.network.chat.Component;

public final class EntityType<T> {
	private final String descriptionId;

	public EntityType(String descriptionId) {
		this.descriptionId = descriptionId;
	}

	public Component getDescription() {
		return Component.translatable(descriptionId);
	}
}
