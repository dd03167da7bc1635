// Stand-in for KubeJS's RecipeKey: a named value of a recipe, read by its component and written by its codec.
package dev.latvian.mods.kubejs.recipe;

import com.mojang.serialization.Codec;

import dev.latvian.mods.kubejs.recipe.component.RecipeComponent;

public final class RecipeKey<T> {
	public final RecipeComponent<T> component;
	public final Codec<T> codec;
	public final String name;
	public boolean isOptional;
	T defaultValue;
	boolean writeDefault;

	public RecipeKey(RecipeComponent<T> component, String name) {
		this.component = component;
		this.codec = component.codec();
		this.name = name;
	}

	public RecipeKey<T> defaultOptional() {
		isOptional = true;
		return this;
	}

	public RecipeKey<T> optional(T value) {
		isOptional = true;
		defaultValue = value;
		return this;
	}

	public RecipeKey<T> alwaysWrite() {
		writeDefault = true;
		return this;
	}

	@Override
	public String toString() {
		return name;
	}
}
