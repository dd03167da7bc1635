/*
 * Prepares the working directory as the game folder and loads it as the host would. write deletes
 * the datapacks and KubeJS folders, then writes a test pack with one category and two research
 * entries, plus the given server scripts. load then runs those scripts and loads the plugin's
 * server registries from the pack. write must come before load, since load reads whatever is on
 * disk.
 */
package org.evteza.kubethaum.research;

import dev.latvian.mods.kubejs.KubeJSPaths;
import dev.latvian.mods.kubejs.plugin.KubeJSPlugins;
import dev.latvian.mods.kubejs.script.ScriptManager;
import dev.latvian.mods.kubejs.script.ScriptType;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.RegistryDataLoader;
import net.minecraft.server.packs.PathPackResources;
import net.minecraft.server.packs.resources.MultiPackResourceManager;

import org.evteza.kubethaum.ThaumaturgeEvents;

/** The tests' game folder (the working directory): a data pack and server scripts, loaded as the host does. */
final class GameFolder {
	static final Path PACK = Path.of("datapacks/test");

	private GameFolder() {
	}

	/** Empties the folder, then writes the pack's Thaumaturge data and the given scripts. */
	static void write(Map<String, String> scripts) throws IOException {
		// Files from an earlier test would otherwise leak in; the walk is reversed so each folder
		// is emptied before it is deleted.
		for (var folder : List.of(Path.of("datapacks"), KubeJSPaths.DIRECTORY)) {
			if (!Files.exists(folder)) continue;
			try (var files = Files.walk(folder)) {
				for (var file : files.sorted(Comparator.reverseOrder()).toList()) Files.delete(file);
			}
		}
		file(PACK.resolve("data/thaumaturge/thaumaturge/research_category/basics.json"),
				"{\"icon\": \"thaumaturge:textures/a.png\", \"background\": \"thaumaturge:textures/b.png\", \"index\": 0}");
		// first_steps needs stage 2 of aspects, which has exactly two stages; tests that remove a
		// stage of aspects rely on this.
		file(PACK.resolve("data/thaumaturge/thaumaturge/research_entry/first_steps.json"),
				"{\"category\": \"thaumaturge:basics\", \"name\": \"First Steps\", \"parents\": [\"thaumaturge:aspects@2\"], \"stages\": [{\"text\": \"t\"}]}");
		file(PACK.resolve("data/thaumaturge/thaumaturge/research_entry/aspects.json"),
				"{\"category\": \"thaumaturge:basics\", \"name\": \"Aspects\", \"parents\": [\"thaumaturge:first_steps\"],"
						+ " \"stages\": [{\"text\": \"a\"}, {\"text\": \"b\"}]}");
		for (var script : scripts.entrySet()) file(KubeJSPaths.SERVER_SCRIPTS.resolve(script.getKey()), script.getValue());
	}

	static void file(Path path, String text) throws IOException {
		Files.createDirectories(path.getParent());
		Files.writeString(path, text);
	}

	/** Runs the server scripts and loads the plugin's registries through the loader, as the host does. */
	static RegistryAccess.Frozen load(boolean pendingTags) {
		// Listeners from an earlier load would otherwise run again alongside the new scripts.
		ThaumaturgeEvents.RESEARCH.clearListeners();
		var plugins = KubeJSPlugins.load();
		var scripts = new ScriptManager(ScriptType.SERVER, plugins.bindings.bindings, plugins.events.groups.values());
		scripts.load();
		var resources = new MultiPackResourceManager(List.of(new PathPackResources("test", PACK)));
		// Gives the resource manager the script manager, so the registry load can reach the
		// research handlers.
		resources.kjs$setScriptManager(scripts);
		var registries = plugins.serverRegistries.registries;
		// The flag only picks the loader overload; Runnable::run does the work on this thread, and
		// join rethrows a load failure unchecked.
		return (pendingTags ? RegistryDataLoader.load(resources, List.of(), registries, Runnable::run, List.of())
				: RegistryDataLoader.load(resources, List.of(), registries, Runnable::run)).join();
	}
}
