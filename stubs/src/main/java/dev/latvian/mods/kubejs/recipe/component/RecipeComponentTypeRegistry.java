// Stand-in for KubeJS's RecipeComponentTypeRegistry: the recipe components that plugins register, by type id.
package dev.latvian.mods.kubejs.recipe.component;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;

public final class RecipeComponentTypeRegistry {
	private final Map<Identifier, RecipeComponent<?>> components = new LinkedHashMap<>();

	public void unit(RecipeComponent<?> component) {
		if (components.putIfAbsent(component.type().id(), component) != null) {
			throw new IllegalStateException("Recipe component type '" + component.type().id() + "' is already registered");
		}
	}

	public List<Identifier> list() {
		return List.copyOf(components.keySet());
	}
}
