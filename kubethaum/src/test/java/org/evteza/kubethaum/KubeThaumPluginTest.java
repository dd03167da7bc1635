/*
 * Starts the plugin host and the mod loader the way the game would, then checks what each one
 * registered. KubeJSPlugins.load gathers the plugin's recipe schemas, recipe components, recipe
 * factory, event group, script binding and server registries, which are counted or compared by id.
 * The mod loader then builds the mod, whose listener has to add the command when the command
 * registration event is posted. A console source with gamemaster permission runs "kubethaum
 * check", and its printed output is searched.
 */
package org.evteza.kubethaum;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.brigadier.CommandDispatcher;

import dev.latvian.mods.kubejs.plugin.KubeJSPlugins;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import org.junit.jupiter.api.Test;

/** The host finds the mod and its plugin, calls every hook and registers the command class. */
class KubeThaumPluginTest {
	@Test
	void hostLoadsModPluginAndCommand() throws Exception {
		var plugins = KubeJSPlugins.load();
		assertTrue(plugins.plugins.stream().anyMatch(KubeThaumPlugin.class::isInstance));
		var schemas = plugins.schemas.list().stream().map(Object::toString).collect(Collectors.toSet());
		// Ids are compared as strings, and the whole set is the failure message, so a wrong count
		// shows which schemas were found.
		assertEquals(9, schemas.stream().filter(id -> id.startsWith("thaumaturge:")).count(), schemas.toString());
		assertEquals(4, plugins.components.list().stream().filter(id -> id.toString().startsWith("kubethaum:")).count());
		assertEquals(List.of("kubethaum:recipe"), plugins.factories.list().stream().map(Object::toString).toList());
		assertTrue(plugins.events.groups.containsKey("ThaumaturgeEvents"));
		assertEquals(ThaumaturgeBinding.class, plugins.bindings.bindings.get("Thaumaturge"));
		// List equality keeps order, so the category registry must be listed before the entry
		// registry.
		assertEquals(List.of("thaumaturge:research_category", "thaumaturge:research_entry"),
				plugins.serverRegistries.registries.stream().map(data -> data.key().location().toString()).toList());

		assertTrue(ModLoader.loadMods().stream().anyMatch(KubeThaum.class::isInstance));
		var dispatcher = new CommandDispatcher<CommandSourceStack>();
		// The dispatcher stays empty until the mod's listener handles this event; without it the
		// execute call below could not parse the command.
		NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
		var server = new MinecraftServer(new MultiPackResourceManager(List.of()), RegistryAccess.of(List.of()));
		var chat = new ByteArrayOutputStream();
		var console = new CommandSourceStack(server, Commands.LEVEL_GAMEMASTERS, new PrintStream(chat, true, StandardCharsets.UTF_8));
		dispatcher.execute("kubethaum check", console);
		assertTrue(chat.toString(StandardCharsets.UTF_8).contains("The check covers research scripts only"), chat.toString(StandardCharsets.UTF_8));
	}
}
