// Stand-in for Minecraft's Item: a registered item with a translated name.
package net.minecraft.world.item;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;

public class Item implements ItemLike {
	private final String descriptionId;

	public Item(String descriptionId) {
		this.descriptionId = descriptionId;
	}

	public Component getName() {
		return Component.translatable(descriptionId);
	}

	@Override
	public Item asItem() {
		return this;
	}

	@Override
	public String toString() {
		return descriptionId;
	}
}
