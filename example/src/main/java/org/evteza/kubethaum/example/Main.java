/*
 * The stages run in order, and each one feeds state to the next. The plugin set from
 * KubeJSPlugins.load() supplies bindings and event groups to the server ScriptManager, schemas to
 * the recipe event, and extra registry definitions to the registry load. The resulting registry
 * access is shared by the recipe event, the client level used for prerequisite names and icons,
 * and the console's server. main returns only when standard input reaches its end.
 */
package org.evteza.kubethaum.example;

import com.leclowndu93150.thaumaturge.api.research.IResearchEntry;
import com.leclowndu93150.thaumaturge.api.research.scan.ScanEntry;
import com.leclowndu93150.thaumaturge.client.screen.TTTooltips;
import com.leclowndu93150.thaumaturge.client.screen.research.detail.DetailFrame;
import com.leclowndu93150.thaumaturge.client.screen.research.detail.requirement.RequirementRowRenderer;
import com.leclowndu93150.thaumaturge.content.research.ResearchEntry;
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
import java.util.LinkedHashSet;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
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
 * The start: does the host's part in the current folder, the game folder. It runs FML's class
 * processors, loads the mods and KubeJS plugins, runs the server scripts, loads the registries from
 * datapacks/*, posts the recipes and data-generation events, shows research prerequisites as the
 * entry screen would, then reads console commands from standard input.
 */
public final class Main {
	private Main() {
	}

	public static void main(String[] args) throws Exception {
		section("Class processors over KubeJS's WorldLoaderMixin");
		// A method with no visible annotations has a null list, so an empty list stands in and the
		// method is skipped.
		for (var method : ClassProcessors.process("dev.latvian.mods.kubejs.core.mixin.WorldLoaderMixin").methods) {
			for (var inject : method.visibleAnnotations == null ? List.<AnnotationNode>of() : method.visibleAnnotations) {
				var at = (AnnotationNode) ((List<?>) inject.values.get(inject.values.indexOf("at") + 1)).get(0);
				System.out.println(method.name + " injects at " + at.values.get(at.values.indexOf("target") + 1));
			}
		}
		// Reports whether the public five-parameter load exists, which is the overload the
		// Registries section calls.
		System.out.println("RegistryDataLoader has that load: " + List.of(RegistryDataLoader.class.getMethods()).stream()
				.anyMatch(method -> method.getName().equals("load") && method.getParameterCount() == 5));

		section("Mods and KubeJS plugins");
		ModLoader.loadMods().forEach(mod -> System.out.println("mod " + mod.getClass().getName()));
		var plugins = KubeJSPlugins.load();
		plugins.plugins.forEach(plugin -> System.out.println("plugin " + plugin.getClass().getName()));
		System.out.println("recipe components " + plugins.components.list());
		System.out.println("recipe factories " + plugins.factories.list());
		System.out.println("recipe schemas " + plugins.schemas.list());
		System.out.println("event groups " + plugins.events.groups.keySet());
		System.out.println("bindings " + plugins.bindings.bindings.keySet());
		plugins.serverRegistries.registries.forEach(data -> System.out.println("server registry " + data.key().location()));

		section("Server scripts");
		var scripts = new ScriptManager(ScriptType.SERVER, plugins.bindings.bindings, plugins.events.groups.values());
		scripts.load();

		section("Registries");
		var packs = new ArrayList<PackResources>();
		// Each direct child of datapacks becomes one pack named after its folder. Sorting makes
		// pack order follow names rather than listing order. If datapacks is missing, Files.list
		// throws.
		try (var folders = Files.list(Path.of("datapacks"))) {
			folders.sorted().forEach(folder -> packs.add(new PathPackResources(folder.getFileName().toString(), folder)));
		}
		var resources = new MultiPackResourceManager(packs);
		// The script manager is set on the resource manager before that manager is handed to the
		// registry load.
		resources.kjs$setScriptManager(scripts);
		// The research entry registry read below is not among these two, so it has to come from
		// the plugins' registries, or orElseThrow fails.
		var registries = new ArrayList<RegistryDataLoader.RegistryData<?>>(List.of(
				new RegistryDataLoader.RegistryData<>(Registries.ENCHANTMENT, Enchantment.DIRECT_CODEC),
				new RegistryDataLoader.RegistryData<>(ScanEntry.REGISTRY_KEY, ScanEntry.CODEC)));
		registries.addAll(plugins.serverRegistries.registries);
		// Runnable::run as the executor runs every load task on this thread. The last empty list
		// fills the fifth parameter.
		var access = RegistryDataLoader.load(resources, List.of(), registries, Runnable::run, List.of()).join();
		var entries = access.lookup(IResearchEntry.REGISTRY_KEY).orElseThrow();
		entries.listElements().forEach(entry -> System.out.println(entry.key().location() + ": category "
				+ ((ResearchEntry) entry.value()).category().key().location() + ", " + entry.value().stages().size() + " stage(s)"));

		section("Recipes");
		// After posting, an instability value is printed only for recipes whose schema declares an
		// optional "instability" key.
		var recipes = new RecipesKubeEvent(plugins.schemas, access);
		ServerEvents.RECIPES.post(ScriptType.SERVER, recipes);
		recipes.createdRecipes().forEach(recipe -> {
			var instability = recipe.type.schemaType.schema.getOptionalKey("instability");
			System.out.println(recipe.id + " " + recipe.json + (instability == null ? "" : " (instability " + recipe.getValue(instability) + ")"));
		});

		section("Generated data");
		var data = new KubeDataGenerator();
		ServerEvents.GENERATE_DATA.post(ScriptType.SERVER, data);
		data.generatedFiles().forEach(file -> System.out.println(file.id() + " " + new String(file.data().get(), StandardCharsets.UTF_8)));

		section("Research prerequisites, as the entry screen shows them");
		// The client level is backed by the loaded registries and is installed before the tooltip
		// and renderer calls below.
		Minecraft.getInstance().level = new ClientLevel(access);
		var renderer = new RequirementRowRenderer();
		entries.listElements().forEach(reference -> {
			var entry = (ResearchEntry) reference.value();
			// Parent ids come first, then each stage's required research in stage order, and a
			// repeated id keeps its first position.
			var prerequisites = new LinkedHashSet<Identifier>();
			entry.parents().forEach(parent -> prerequisites.add(parent.id()));
			entry.stages().forEach(stage -> prerequisites.addAll(stage.requiredResearch()));
			System.out.println(reference.key().location() + ":");
			for (var id : prerequisites) {
				System.out.println("  " + id + " -> " + TTTooltips.prereqEntryName(id).getString());
				// Each icon is drawn at the origin of a fresh 256 by 181 frame, and nothing from
				// the drawing is printed.
				renderer.drawPrerequisiteIcon(new GuiGraphicsExtractor(), new DetailFrame(0, 0, 256, 181), 0, 0, id);
			}
		});

		section("Console (type: kubethaum check)");
		var dispatcher = new CommandDispatcher<CommandSourceStack>();
		// Posting the event lets every subscriber, such as the /kubethaum command, register into
		// this dispatcher. The console source has permission level 4 and prints to standard out.
		NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
		var console = new CommandSourceStack(new MinecraftServer(resources, access), 4, System.out);
		var input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		// Reading stops at end of input. One leading slash is stripped, so "/kubethaum check" and
		// "kubethaum check" run the same command, and a syntax error prints its message without
		// ending the loop.
		for (String line; (line = input.readLine()) != null; ) {
			try {
				if (!line.isBlank()) dispatcher.execute(line.replaceFirst("^/", ""), console);
			} catch (CommandSyntaxException error) {
				System.out.println(error.getMessage());
			}
		}
	}

	private static void section(String title) {
		// A blank line separates sections before each "== title" header.
		System.out.println("\n== " + title);
	}
}
