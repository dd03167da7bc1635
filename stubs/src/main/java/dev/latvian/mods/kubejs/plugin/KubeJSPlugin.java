// Stand-in for KubeJS's KubeJSPlugin: the hooks through which a plugin registers its parts.
package dev.latvian.mods.kubejs.plugin;

import dev.latvian.mods.kubejs.event.EventGroupRegistry;
import dev.latvian.mods.kubejs.recipe.component.RecipeComponentTypeRegistry;
import dev.latvian.mods.kubejs.recipe.schema.RecipeFactoryRegistry;
import dev.latvian.mods.kubejs.recipe.schema.RecipeSchemaRegistry;
import dev.latvian.mods.kubejs.registry.ServerRegistryRegistry;
import dev.latvian.mods.kubejs.script.BindingRegistry;

public interface KubeJSPlugin {
	default void registerRecipeComponents(RecipeComponentTypeRegistry registry) {
	}

	default void registerRecipeFactories(RecipeFactoryRegistry registry) {
	}

	default void registerRecipeSchemas(RecipeSchemaRegistry registry) {
	}

	default void registerEvents(EventGroupRegistry registry) {
	}

	default void registerBindings(BindingRegistry bindings) {
	}

	default void registerServerRegistries(ServerRegistryRegistry registry) {
	}
}
