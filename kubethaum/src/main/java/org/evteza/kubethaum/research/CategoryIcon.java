/*
 * Packs an item id into a kubethaum icon id and unpacks it again; itemId reverses forItem and
 * returns null for other ids.
 */
package org.evteza.kubethaum.research;

import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

public final class CategoryIcon {
	private static final String ITEM_PREFIX = "category_item/";

	private CategoryIcon() {}

	/**
	 * Encodes an item id in a texture-style id, e.g. minecraft:stone becomes
	 * kubethaum:category_item/minecraft/stone.
	 */
	public static Identifier forItem(Identifier item) {
		return Identifier.fromNamespaceAndPath(
				"kubethaum", ITEM_PREFIX + item.getNamespace() + "/" + item.getPath());
	}

	@Nullable
	public static Identifier itemId(Identifier icon) {
		var path = icon.getPath();

		if (!"kubethaum".equals(icon.getNamespace()) || !path.startsWith(ITEM_PREFIX)) return null;

		// Splits at the first slash after the prefix, so category_item/minecraft/stone gives
		// minecraft and stone, and later slashes stay in the path.
		var separator = path.indexOf('/', ITEM_PREFIX.length());
		return separator < 0
				? null
				: Identifier.tryBuild(
						path.substring(ITEM_PREFIX.length(), separator),
						path.substring(separator + 1));
	}
}
