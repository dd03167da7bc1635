package org.evteza.kubethaum.example;

import com.leclowndu93150.thaumaturge.api.research.IResearchEntry;
import com.leclowndu93150.thaumaturge.api.research.scan.ScanEntry;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.latvian.mods.kubejs.generator.KubeDataGenerator;
import dev.latvian.mods.kubejs.plugin.KubeJSPlugins;
import dev.latvian.mods.kubejs.plugin.builtin.event.ServerEvents;
import dev.latvian.mods.kubejs.recipe.RecipesKubeEvent;
import dev.latvian.mods.kubejs.script.ScriptManager;
import dev.latvian.mods.kubejs.script.ScriptType;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.RegistryDataLoader;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PathPackResources;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.world.item.enchantment.Enchantment;
import net.neoforged.fml.ModLoader;
import net.neoforged.fml.loading.ClassProcessors;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import org.objectweb.asm.tree.AnnotationNode;

/**
 * The start: does the host's part in the current folder, the game folder. It loads the mods and
 * the KubeJS plugins, runs the server scripts, loads the registries from datapacks/*, posts the
 * recipes and data-generation events, shows research prerequisites as the entry screen would, then
 * reads console commands from standard input.
 */
public final class Main {
	private Main() {
	}

	public static void main(String[] args) throws Exception {
		// FML runs the class processors over KubeJS's WorldLoaderMixin before Mixin reads it.
		var mixin = ClassProcessors.process("dev.latvian.mods.kubejs.core.mixin.WorldLoaderMixin");
		for (var method : mixin.methods) {
			if (method.visibleAnnotations == null) continue;
			for (var annotation : method.visibleAnnotations) {
				if (annotation.values == null) continue;
				for (var value : annotation.values) {
					if (value instanceof List<?> points) {
						for (var point : points) {
							if (point instanceof AnnotationNode at) section("WorldLoaderMixin." + method.name + " injection target: " + target(at));
						}
					}
				}
			}
		}
		boolean pendingTags = false;
		for (var method : RegistryDataLoader.class.getMethods()) pendingTags |= method.getName().equals("load") && method.getParameterCount() == 5;
		System.out.println("RegistryDataLoader has the pending-tags load: " + pendingTags);

		section("Mods");
		ModLoader.loadMods().forEach(mod -> System.out.println("constructed " + mod.getClass().getName()));

		section("KubeJS plugins");
		var plugins = KubeJSPlugins.load();
		plugins.plugins.forEach(plugin -> System.out.println("plugin " + plugin.getClass().getName()));
		plugins.components.list().forEach(id -> System.out.println("recipe component " + id));
		plugins.factories.list().forEach(id -> System.out.println("recipe factory " + id));
		plugins.schemas.list().forEach(id -> System.out.println("recipe schema " + id));
		plugins.events.groups.keySet().forEach(name -> System.out.println("event group " + name));
		plugins.bindings.bindings.keySet().forEach(name -> System.out.println("binding " + name));
		plugins.serverRegistries.registries.forEach(data -> System.out.println("server registry " + data.key().location()));

		section("Server scripts");
		var scripts = new ScriptManager(ScriptType.SERVER, plugins.bindings.bindings, plugins.events.groups.values());
		scripts.load();

		section("Registries");
		var packs = new ArrayList<PackResources>();
		try (var folders = Files.list(Path.of("datapacks"))) {
			folders.filter(Files::isDirectory).sorted().forEach(folder -> packs.add(new PathPackResources(folder.getFileName().toString(), folder)));
		}
		var resources = new MultiPackResourceManager(packs);
		resources.kjs$setScriptManager(scripts);
		var registries = new ArrayList<RegistryDataLoader.RegistryData<?>>();
		registries.add(new RegistryDataLoader.RegistryData<>(Registries.ENCHANTMENT, Enchantment.DIRECT_CODEC));
		registries.add(new RegistryDataLoader.RegistryData<>(ScanEntry.REGISTRY_KEY, ScanEntry.CODEC));
		registries.addAll(plugins.serverRegistries.registries);
		Executor direct = Runnable::run;
		RegistryAccess.Frozen access;
		try {
			access = RegistryDataLoader.load(resources, List.of(), registries, direct, List.<Registry.PendingTags<?>>of()).join();
		} catch (RuntimeException error) {
			System.out.println("The world could not load: " + error.getMessage());
			System.exit(1);
			return;
		}
		access.lookup(IResearchEntry.REGISTRY_KEY).orElseThrow().listElements().forEach(entry -> System.out.println(
				entry.key().location() + " in " + entry.value().category() + ", " + entry.value().stages().size() + " stage(s)"));
		var server = new MinecraftServer(resources, access);

		section("Recipes");
		var recipes = new RecipesKubeEvent(plugins.schemas, access);
		ServerEvents.RECIPES.post(ScriptType.SERVER, recipes);
		recipes.getRecipes().forEach(recipe -> System.out.println(recipe.id + " " + recipe.json));

		section("Generated data");
		var generated = new KubeDataGenerator();
		ServerEvents.GENERATE_DATA.post(ScriptType.SERVER, generated);
		generated.generated().forEach((id, data) -> System.out.println(id + " " + new String(data.data().get(), StandardCharsets.UTF_8)));

		section("Research prerequisites, as the entry screen shows them");
		Screens.show(access);

		section("Console (type: kubethaum check)");
		var dispatcher = new CommandDispatcher<CommandSourceStack>();
		NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
		var console = new CommandSourceStack(server, 4, System.out);
		var input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = input.readLine()) != null; ) {
			if (line.isBlank()) continue;
			try {
				dispatcher.execute(line.startsWith("/") ? line.substring(1) : line, console);
			} catch (CommandSyntaxException error) {
				System.out.println(error.getMessage());
			}
		}
	}

	private static String target(AnnotationNode at) {
		for (int i = 0; i + 1 < at.values.size(); i += 2) {
			if ("target".equals(at.values.get(i))) return String.valueOf(at.values.get(i + 1));
		}
		return "(none)";
	}

	private static void section(String title) {
		System.out.println();
		System.out.println("== " + title);
	}
}
