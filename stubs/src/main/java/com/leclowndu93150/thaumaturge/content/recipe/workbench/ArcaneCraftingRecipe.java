// Stand-in for Thaumaturge's ArcaneCraftingRecipe: only the codec of its crystal cost.
package com.leclowndu93150.thaumaturge.content.recipe.workbench;

import com.leclowndu93150.thaumaturge.api.aspect.AspectList;
import com.mojang.serialization.Codec;

import java.util.List;

public final class ArcaneCraftingRecipe {
	private static final List<String> PRIMALS = List.of("aer", "terra", "ignis", "aqua", "ordo", "perditio");
	public static final Codec<AspectList> PRIMAL_ASPECTS_CODEC = AspectList.CODEC.xmap(list -> {
		for (var aspect : list.amounts().keySet()) {
			if (!aspect.getNamespace().equals("thaumaturge") || !PRIMALS.contains(aspect.getPath())) throw new IllegalArgumentException("Not a primal aspect: "
					+ aspect + " (crystals take aer, terra, ignis, aqua, ordo and perditio)");
		}
		return list;
	}, list -> list);

	private ArcaneCraftingRecipe() {
	}
}
