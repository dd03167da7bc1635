// Stand-in for Thaumaturge's ArcaneCraftingRecipe: only the codec of its crystal cost.
package com.leclowndu93150.thaumaturge.content.recipe.workbench;

import com.leclowndu93150.thaumaturge.api.aspect.AspectList;
import com.leclowndu93150.thaumaturge.util.JsonFields;
import com.mojang.serialization.Codec;

import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;

public final class ArcaneCraftingRecipe {
	private static final Set<Identifier> PRIMALS = Stream.of("aer", "terra", "ignis", "aqua", "ordo", "perditio")
			.map(name -> Identifier.fromNamespaceAndPath("thaumaturge", name)).collect(Collectors.toUnmodifiableSet());
	/** An aspect list of primal aspects only; an empty one is allowed. */
	public static final Codec<AspectList> PRIMAL_ASPECTS_CODEC = JsonFields.validate(AspectList.CODEC,
			list -> PRIMALS.containsAll(list.amounts().keySet()),
			list -> "Not a primal aspect: " + list.amounts().keySet().stream().filter(aspect -> !PRIMALS.contains(aspect)).findFirst().orElseThrow()
					+ " (crystals take aer, terra, ignis, aqua, ordo and perditio)");

	private ArcaneCraftingRecipe() {
	}
}
