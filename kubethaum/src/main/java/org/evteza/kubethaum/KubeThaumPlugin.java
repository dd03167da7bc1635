/*
 * Connects this mod to KubeJS through the plugin callbacks that KubeJS calls at startup. These
 * register recipe component types, the recipe factory, the recipe schemas, the ThaumaturgeEvents
 * group, a script global and two data-driven registries. Each callback is one call to a static
 * member or a fixed type, so the plugin keeps no state of its own.
 */
package org.evteza.kubethaum;

import com.leclowndu93150.thaumaturge.api.research.IResearchCategory;
import com.leclowndu93150.thaumaturge.api.research.IResearchEntry;
import com.leclowndu93150.thaumaturge.content.research.ResearchCategory;
import com.leclowndu93150.thaumaturge.content.research.ResearchEntry;

import dev.latvian.mods.kubejs.event.EventGroupRegistry;
import dev.latvian.mods.kubejs.plugin.KubeJSPlugin;
import dev.latvian.mods.kubejs.recipe.component.RecipeComponentTypeRegistry;
import dev.latvian.mods.kubejs.recipe.schema.RecipeFactoryRegistry;
import dev.latvian.mods.kubejs.recipe.schema.RecipeSchemaRegistry;
import dev.latvian.mods.kubejs.registry.ServerRegistryRegistry;
import dev.latvian.mods.kubejs.script.BindingRegistry;

import org.evteza.kubethaum.recipe.ThaumaturgeRecipes;

public final class KubeThaumPlugin implements KubeJSPlugin {
	@Override
	public void registerRecipeComponents(RecipeComponentTypeRegistry registry) {
		// Each of the four components is registered as a unit type: one fixed instance that
		// schemas name directly, with no parameters.
		registry.unit(ThaumaturgeRecipes.ASPECTS);
		registry.unit(ThaumaturgeRecipes.CRYSTALS);
		registry.unit(ThaumaturgeRecipes.GATE);
		registry.unit(ThaumaturgeRecipes.ENCHANTMENT);
	}

	@Override
	public void registerRecipeFactories(RecipeFactoryRegistry registry) {
		registry.register(ThaumaturgeRecipes.FACTORY);
	}

	@Override
	public void registerRecipeSchemas(RecipeSchemaRegistry registry) {
		ThaumaturgeRecipes.register(registry);
	}

	@Override
	public void registerEvents(EventGroupRegistry registry) {
		registry.register(ThaumaturgeEvents.GROUP);
	}

	@Override
	public void registerBindings(BindingRegistry bindings) {
		// Scripts reach the static helpers of ThaumaturgeBinding under the global name
		// Thaumaturge.
		bindings.add("Thaumaturge", ThaumaturgeBinding.class);
	}

	@Override
	public void registerServerRegistries(ServerRegistryRegistry registry) {
		// Research categories and entries become server registries, each decoded from data with
		// its codec and typed by its API interface.
		registry.register(IResearchCategory.REGISTRY_KEY, ResearchCategory.CODEC, IResearchCategory.class);
		registry.register(IResearchEntry.REGISTRY_KEY, ResearchEntry.CODEC, IResearchEntry.class);
	}
}
