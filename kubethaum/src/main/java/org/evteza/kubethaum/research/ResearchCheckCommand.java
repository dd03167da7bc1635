/*
 * Adds the /kubethaum check command, which runs the server's KubeJS scripts against the loaded
 * research data as a check and reports the outcome. check() reads the script sources, loads
 * current research entries and categories from the resource manager, and lets ResearchScriptCheck
 * collect changes and problems. When that step succeeds, the merged categories are decoded into a
 * temporary registry. Only then are the changed entries decoded against a registry set where that
 * temporary registry stands in for the server's research categories. execute() turns the resulting
 * Result into chat messages and log lines.
 */
package org.evteza.kubethaum.research;

import com.google.gson.JsonObject;
import com.leclowndu93150.thaumaturge.api.research.IResearchCategory;
import com.leclowndu93150.thaumaturge.content.research.ResearchCategory;
import com.leclowndu93150.thaumaturge.content.research.ResearchEntry;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.Lifecycle;

import dev.latvian.mods.kubejs.KubeJSPaths;
import dev.latvian.mods.kubejs.script.ScriptFile;
import dev.latvian.mods.kubejs.script.ScriptFileInfo;
import dev.latvian.mods.kubejs.script.ScriptPack;
import dev.latvian.mods.kubejs.script.ScriptPackInfo;

import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.RegistrationInfo;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import org.evteza.kubethaum.KubeThaum;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@EventBusSubscriber(modid = KubeThaum.ID)
public final class ResearchCheckCommand {
	private static final Logger LOGGER = LoggerFactory.getLogger("KubeThaum");

	private ResearchCheckCommand() {}

	@SubscribeEvent
	public static void register(RegisterCommandsEvent event) {
		// Only sources with gamemaster permission level can run it; the command's result is
		// execute's 1 or 0.
		event
				.getDispatcher()
				.register(
						Commands.literal("kubethaum")
								.requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
								.then(
										Commands.literal("check").executes(context -> execute(context.getSource()))));
	}

	private static int execute(CommandSourceStack source) {
		ResearchScriptCheck.Result result;

		// A failure while reading scripts or decoding is reported as unavailable, apart from a
		// check that ran and found problems.
		try {
			result = check(source.getServer());
		} catch (IOException | RuntimeException error) {
			LOGGER.warn("Research check could not complete", error);
			source.sendFailure(
					Component.translatable("commands.kubethaum.check.unavailable", error.getMessage()));
			return 0;
		}

		if (result.successful()) {
			source.sendSuccess(
					() ->
							Component.translatable(
											"commands.kubethaum.check.success", result.files(), result.handlers())
									.withStyle(ChatFormatting.GREEN),
					false);
		} else {
			// Chat shows at most 8 problems while the log gets every one. With 12 problems, 8 are
			// sent, all 12 are logged, and the more message follows.
			source.sendFailure(
					Component.translatable("commands.kubethaum.check.failed", result.problems().size()));
			for (var problem : result.problems().stream().limit(8).toList())
				source.sendFailure(Component.literal(problem.toString()));
			result.problems().forEach(problem -> LOGGER.warn("Research check: {}", problem));
			if (result.problems().size() > 8)
				source.sendFailure(Component.translatable("commands.kubethaum.check.more"));
		}

		// The scope note follows both success and failure, but not the unavailable case, which
		// returned earlier.
		source.sendSuccess(
				() -> Component.translatable("commands.kubethaum.check.scope").withStyle(ChatFormatting.GRAY),
				false);
		return result.successful() ? 1 : 0;
	}

	public static ResearchScriptCheck.Result check(MinecraftServer server) throws IOException {
		var sources = readScripts();
		var resources = server.getResourceManager();
		var entries = ResearchResources.read(resources, ResearchResources.ENTRY_DIR);
		var categories = ResearchResources.read(resources, ResearchResources.CATEGORY_DIR);
		var result =
				ResearchScriptCheck.check(
						sources,
						entries,
						categories,
						BuiltInRegistries.ITEM::containsKey,
						ProgressFlags.of(resources));
		// A failed script check is returned as is, without decoding any JSON.
		if (!result.successful()) return result;

		var problems = new ArrayList<>(result.problems());
		var changed = result.changes();
		// Changed categories overwrite originals with the same id and new ones are added. Each
		// category is then decoded once, in its final form.
		var allCategories = new LinkedHashMap<String, JsonObject>(categories);
		allCategories.putAll(changed.categories());
		var temporary =
				new MappedRegistry<>(IResearchCategory.REGISTRY_KEY, Lifecycle.stable());
		// RegistryOps over the server's registries lets the category codec resolve references into
		// other registries.
		var ops = RegistryOps.create(JsonOps.INSTANCE, server.registryAccess());

		for (var entry : allCategories.entrySet()) {
			try {
				var category = ResearchCategory.CODEC.parse(ops, entry.getValue()).getOrThrow();
				temporary.register(
						ResourceKey.create(IResearchCategory.REGISTRY_KEY, Identifier.parse(entry.getKey())),
						category,
						RegistrationInfo.BUILT_IN);
			} catch (RuntimeException error) {
				// Each decode failure becomes a Problem, located by passing its message and the
				// recorded script locations to locate(). The loop continues, so every failing
				// category is reported.
				var message = "Category '" + entry.getKey() + "': " + error.getMessage();
				problems.add(new ResearchScriptCheck.Problem(
						ResearchScriptCheck.locate(message, result.locations()), message));
			}
		}

		// Entries are decoded only when no problem has been collected so far. The temporary
		// registry is frozen first, ending registration before it is used for lookups.
		if (problems.isEmpty()) {
			temporary.freeze();
			// The server's own research category registry is left out and the temporary one added.
			// Entry references to categories then resolve against the merged set, including
			// categories the scripts create.
			var registries =
					HolderLookup.Provider.create(
							Stream.concat(
									server
											.registryAccess()
											.listRegistries()
											.filter(registry -> !registry.key().equals(IResearchCategory.REGISTRY_KEY)),
									Stream.of(temporary)));
			var entryOps = RegistryOps.create(JsonOps.INSTANCE, registries);
			// Only changed entries are decoded; unchanged entries are not checked again.
			for (var entry : changed.entries().entrySet()) {
				try {
					ResearchEntry.CODEC.parse(entryOps, entry.getValue()).getOrThrow();
				} catch (RuntimeException error) {
					var message = "Research '" + entry.getKey() + "': " + error.getMessage();
					problems.add(new ResearchScriptCheck.Problem(
							ResearchScriptCheck.locate(message, result.locations()), message));
				}
			}
		}

		// Keeps the script check's counts, changes and locations, with the enlarged problem list.
		return new ResearchScriptCheck.Result(
				result.files(),
				result.handlers(),
				result.skippedHandlers(),
				List.copyOf(problems),
				changed,
				result.locations());
	}

	private static List<ResearchScriptCheck.Source> readScripts() throws IOException {
		var root = KubeJSPaths.SERVER_SCRIPTS;
		// A missing server_scripts directory yields no sources rather than an error.
		if (!Files.isDirectory(root)) return List.of();

		var packInfo = new ScriptPackInfo("server_scripts", "");
		var pack = new ScriptPack(null, packInfo);
		var scripts = new ArrayList<ScriptFile>();
		long total = 0;

		try (var paths = Files.walk(root, 10)) {
			// Taking at most 257 files is enough to detect that more than 256 exist without
			// walking the rest.
			var files =
					paths
							.filter(Files::isRegularFile)
							.filter(path -> path.getFileName().toString().endsWith(".js"))
							.limit(257)
							.toList();
			if (files.size() > 256)
				throw new IOException("Check supports up to 256 server script files.");

			for (var file : files) {
				long size = Files.size(file);
				// The running total includes the current file, so a file that pushes the sum past
				// 4 MiB fails even when it alone is within 256 KiB.
				total += size;
				// 256 KiB per file, 4 MiB over all files
				if (size > 262144L || total > 4194304L)
					throw new IOException(
							"Check limit exceeded at "
									+ root.relativize(file)
									+ ": 256 KiB per file, 4 MiB total.");

				try {
					var info =
							new ScriptFileInfo(packInfo, file, root.relativize(file).toString().replace('\\', '/'));
					var script = new ScriptFile(pack, info);
					// Only files with an empty skipLoading result are kept.
					if (script.skipLoading().isEmpty()) scripts.add(script);
				} catch (Exception error) {
					// Any failure building a script file is rethrown as an IOException naming the
					// file, which execute reports as unavailable.
					throw new IOException(file + ": " + error.getMessage(), error);
				}
			}
		}

		// Sorting by ScriptFile's natural ordering fixes the order in which sources reach the
		// check.
		scripts.sort(null);
		// Source names get the kubejs/server_scripts/ prefix, and each file's lines are joined
		// with newlines into one text.
		return scripts.stream()
				.map(
						script ->
								new ResearchScriptCheck.Source(
										"kubejs/server_scripts/" + script.info.file,
										String.join("\n", script.lines)))
				.toList();
	}
}
