// Stand-in for Minecraft's Items: the items the mod names, from the stand-in item registry.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class Items {
	public static final Item AIR = get("air");
	public static final Item ENCHANTED_BOOK = get("enchanted_book");

	private Items() {
	}

	private static Item get(String name) {
		return BuiltInRegistries.ITEM.getOptional(Identifier.withDefaultNamespace(name)).orElseThrow();
	}
}
