// Stand-in for KubeJS's ServerEvents group: the recipes and data-generation events.
package dev.latvian.mods.kubejs.plugin.builtin.event;

import dev.latvian.mods.kubejs.event.EventGroup;
import dev.latvian.mods.kubejs.event.EventHandler;
import dev.latvian.mods.kubejs.generator.KubeDataGenerator;
import dev.latvian.mods.kubejs.recipe.RecipesKubeEvent;

public final class ServerEvents {
	public static final EventGroup GROUP = EventGroup.of("ServerEvents");
	public static final EventHandler RECIPES = GROUP.server("recipes", () -> RecipesKubeEvent.class);
	public static final EventHandler GENERATE_DATA = GROUP.server("generateData", () -> KubeDataGenerator.class);

	private ServerEvents() {
	}
}
