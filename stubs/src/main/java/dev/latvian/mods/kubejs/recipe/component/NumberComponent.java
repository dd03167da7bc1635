// Stand-in for KubeJS's NumberComponent: whole numbers within a range (script numbers arrive as doubles).
package dev.latvian.mods.kubejs.recipe.component;

import com.mojang.serialization.Codec;

import dev.latvian.mods.rhino.type.TypeInfo;

import net.minecraft.resources.Identifier;

public final class NumberComponent {
	public static final RecipeComponent<Integer> POSITIVE_INT = intRange(1, Integer.MAX_VALUE);

	private NumberComponent() {
	}

	public static RecipeComponent<Integer> intRange(int min, int max) {
		return new SimpleRecipeComponent<>(RecipeComponentType.key(Identifier.parse("kubejs:int_range")), Codec.INT.xmap(value -> {
			if (value < min || value > max) {
				throw new IllegalArgumentException("Value " + value + (max == Integer.MAX_VALUE ? " must be at least " + min : " must be between " + min + " and " + max));
			}
			return value;
		}, value -> value), TypeInfo.OBJECT);
	}
}
