package org.evteza.kubethaum.research;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.PathPackResources;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** The /kubethaum check command, dispatched as the host dispatches console commands. */
class ResearchCheckTest {
	private static String check(int level, Map<String, String> scripts) throws Exception {
		GameFolder.write(scripts);
		var dispatcher = new CommandDispatcher<CommandSourceStack>();
		ResearchCheckCommand.register(new RegisterCommandsEvent(dispatcher));
		var resources = new MultiPackResourceManager(List.of(new PathPackResources("test", GameFolder.PACK)));
		var chat = new ByteArrayOutputStream();
		var source = new CommandSourceStack(new MinecraftServer(resources, RegistryAccess.of(List.of())), level,
				new PrintStream(chat, true, StandardCharsets.UTF_8));
		try {
			dispatcher.execute("kubethaum check", source);
		} catch (CommandSyntaxException error) {
			// A source whose level is too low cannot see the command, so Brigadier throws and its
			// message is returned instead of chat.
			return error.getMessage();
		}
		return chat.toString(StandardCharsets.UTF_8);
	}

	private static String research(String body) {
		return "ThaumaturgeEvents.research(event => {\n" + body + "\n})\n";
	}

	@Test
	void checkReportsSuccessOrEachProblemWithItsLine() throws Exception {
		var good = check(2, Map.of("a.js", research("event.create('kubethaum:x').stage(s => s.text('t'))")
				+ "ServerEvents.recipes(event => {})", "b.js", research("event.edit('thaumaturge:aspects').sibling('thaumaturge:first_steps')")));
		// The recipes handler in a.js is not counted, so two files give two research handlers.
		assertTrue(good.contains("Research scripts passed the check: 2 files, 2 research handlers."), good);
		assertTrue(good.contains("The check covers research scripts only"), good);

		var bad = check(2, Map.of("a.js", research("event.create('kubethaum:x')"), "b.js", "let x = ;"));
		assertTrue(bad.startsWith("[failure] Research scripts failed the check with 1 problems:"), bad);
		assertTrue(bad.contains("[failure] kubejs/server_scripts/b.js:1: "), bad);
		// Level 1 is too low, so the command is not found.
		assertEquals("Unknown or incomplete command: kubethaum check", check(1, Map.of()));
	}

	@ParameterizedTest
	@CsvSource(delimiter = '|', value = {
		"let r = event.create('kubethaum:x')~r.complexity(5)|a.js:3: Research 'kubethaum:x', field 'complexity': Complexity must be 1, 2 or 3",
		"let r = event.create('kubethaum:x').stage(s => s.text('t'))~r.parent('thaumaturge:nope')|a.js:3: Research 'kubethaum:x', field 'parents': unknown ID 'thaumaturge:nope'",
		"event.edit('thaumaturge:first_steps')~.parent('thaumaturge:aspects')|a.js:2: Research 'thaumaturge:first_steps': completion dependency cycle",
		"event.create('kubethaum:x')~event.exists('kubethaum:x')|a.js:2: Research 'kubethaum:x' needs at least one stage",
		"event.create('kubethaum:lens').stage(s => s.text('t').obtain('minecraft:stone'))~event.create('kubethaum:b').stage(s => s.text('t').obtain('kubethaum:lens_item'))|a.js:3: Research 'kubethaum:b', stage[0]",
		"event.category('kubethaum:lore').itemIcon('minecraft:nothing')|a.js:2: Category 'kubethaum:lore', field 'icon': Unknown item 'minecraft:nothing'",
		"event.scriptFailed(null)|a.js:2: ",
		"java.lang.System.exit(0)|a.js:2: ",
		"while (true) {}|a.js:2: Check stopped: execution limit exceeded (possible infinite loop).",
	})
	void problemIsReportedAtItsLine(String body, String problem) throws Exception {
		var output = check(2, Map.of("a.js", research(body.replace("~", "\n"))));
		assertTrue(output.contains("[failure] kubejs/server_scripts/" + problem), output);
	}

	@Test
	void checkLimits() throws Exception {
		var scripts = new HashMap<String, String>();
		// Nine broken files, but the report lists eight problems and sends the rest to the log.
		for (int i = 0; i < 9; i++) scripts.put(i + ".js", "let x = ;");
		var many = check(2, scripts);
		assertEquals(8, many.lines().filter(line -> line.contains(".js:1: ")).count(), many);
		assertTrue(many.contains("More problems are in the server log."), many);

		// "//" plus 262144 characters is 262146 bytes, just over the 256 KiB (262144 bytes)
		// allowed per file.
		var big = check(2, Map.of("big.js", "//" + "x".repeat(262144)));
		assertTrue(big.contains("Research check unavailable: Check limit exceeded at big.js: 256 KiB per file, 4 MiB total."), big);
	}
}
