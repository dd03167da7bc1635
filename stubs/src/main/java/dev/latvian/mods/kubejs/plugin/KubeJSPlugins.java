// Stand-in for KubeJS's plugin loading: finds the plugins that kubejs.plugins.txt files name on the
// class path and collects what their hooks register.
package dev.latvian.mods.kubejs.plugin;

import dev.latvian.mods.kubejs.event.EventGroupRegistry;
import dev.latvian.mods.kubejs.plugin.builtin.BuiltinKubeJSPlugin;
import dev.latvian.mods.kubejs.recipe.component.RecipeComponentTypeRegistry;
import dev.latvian.mods.kubejs.recipe.schema.RecipeFactoryRegistry;
import dev.latvian.mods.kubejs.recipe.schema.RecipeSchemaRegistry;
import dev.latvian.mods.kubejs.registry.ServerRegistryRegistry;
import dev.latvian.mods.kubejs.script.BindingRegistry;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class KubeJSPlugins {
	public final List<KubeJSPlugin> plugins;
	public final RecipeComponentTypeRegistry components = new RecipeComponentTypeRegistry();
	public final RecipeFactoryRegistry factories = new RecipeFactoryRegistry();
	public final RecipeSchemaRegistry schemas = new RecipeSchemaRegistry();
	public final EventGroupRegistry events = new EventGroupRegistry();
	public final BindingRegistry bindings = new BindingRegistry();
	public final ServerRegistryRegistry serverRegistries = new ServerRegistryRegistry();

	private KubeJSPlugins(List<KubeJSPlugin> plugins) {
		this.plugins = List.copyOf(plugins);
		for (var plugin : plugins) {
			plugin.registerRecipeComponents(components);
			plugin.registerRecipeFactories(factories);
			plugin.registerRecipeSchemas(schemas);
			plugin.registerEvents(events);
			plugin.registerBindings(bindings);
			plugin.registerServerRegistries(serverRegistries);
		}
	}

	public static KubeJSPlugins load() {
		var plugins = new ArrayList<KubeJSPlugin>();
		plugins.add(new BuiltinKubeJSPlugin());
		var loader = Thread.currentThread().getContextClassLoader();
		try {
			for (var file : Collections.list(loader.getResources("kubejs.plugins.txt"))) {
				for (var line : new String(file.openStream().readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
					// The whole trimmed line is taken as the class name here, whereas KubeJS cuts
					// off a trailing # comment and reads any words after the name as mod ids that
					// must be loaded.
					var name = line.trim();
					if (name.isEmpty() || name.startsWith("#")) continue;
					plugins.add((KubeJSPlugin) Class.forName(name, true, loader).getDeclaredConstructor().newInstance());
				}
			}
		} catch (IOException error) {
			throw new UncheckedIOException(error);
		} catch (ReflectiveOperationException error) {
			throw new IllegalStateException("KubeJS plugin could not be loaded", error);
		}
		return new KubeJSPlugins(plugins);
	}
}
