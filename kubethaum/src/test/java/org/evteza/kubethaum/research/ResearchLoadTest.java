/*
 * Writes a script into the game folder, loads the registries as the host does, and checks the
 * result. A good script adds a category and a research entry and gives an existing entry a third
 * stage; the summary printed to standard error is captured and checked. Each mistake in the
 * parameterized rows must make the load throw with a message naming the research, field and cause.
 * A failure in the script itself points to the KubeJS server log, where the detailed message is
 * written.
 */
package org.evteza.kubethaum.research;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.leclowndu93150.thaumaturge.api.research.IResearchEntry;

import dev.latvian.mods.kubejs.KubeJSPaths;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Map;

import net.minecraft.resources.Identifier;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.api.Test;

/** Research scripts laid over the data packs when the registries load. */
class ResearchLoadTest {
	@Test
	void scriptChangesReachTheLoadedRegistry() throws Exception {
		GameFolder.write(Map.of("research.js", """
				ThaumaturgeEvents.research(event => {
					event.category('kubethaum:lore').style('thaumaturge:basics').itemIcon('minecraft:book')
					event.create('kubethaum:lens').title('Lens').category('kubethaum:lore').parent('thaumaturge:aspects', 2)
						.stage(s => s.text('look').requireResearch('thaumaturge:scanned/item/minecraft/diamond'))
					event.edit('thaumaturge:aspects').stage(s => s.text('c'))
				})
				"""));
		var log = new ByteArrayOutputStream();
		var err = System.err;
		// The load summary goes to standard error, so it is redirected for the load and restored
		// in finally, even if an assertion fails.
		System.setErr(new PrintStream(log, true));
		try {
			var entries = GameFolder.load(false).lookup(IResearchEntry.REGISTRY_KEY).orElseThrow();
			assertTrue(entries.get(Identifier.parse("kubethaum:lens")).isPresent());
			// aspects has two stages in the pack, and the edit adds one.
			assertEquals(3, entries.get(Identifier.parse("thaumaturge:aspects")).orElseThrow().value().stages().size());
		} finally {
			System.setErr(err);
		}
		// lens is the one added entry, aspects the one changed, and lore the one added category.
		assertTrue(log.toString().contains("Research loaded: 1 added, 1 changed; categories: 1 added, 0 changed."), log.toString());
	}

	/**
	 * After removeStage(1), aspects keeps one stage while first_steps in the pack asks for stage
	 * 2. An id without a namespace only points to the log, and its detail is checked there.
	 */
	@ParameterizedTest
	@CsvSource(delimiter = '|', value = {
		"event.create('kubethaum:x').parent('thaumaturge:nope').stage(s => s.text('t'))|Research 'kubethaum:x', field 'parents': unknown ID 'thaumaturge:nope'",
				"event.edit('thaumaturge:first_steps').parent('thaumaturge:aspects')|completion dependency cycle: thaumaturge:first_steps -> thaumaturge:aspects -> thaumaturge:first_steps",
		"event.create('kubethaum:x').stage(s => s.text('t').obtain('minecraft:nothing'))|Research 'kubethaum:x', stage[0], field 'obtain[0].items': Unknown item 'minecraft:nothing'",
		"event.category('kubethaum:lore').itemIcon('minecraft:nothing')|Category 'kubethaum:lore', field 'icon': Unknown item 'minecraft:nothing'",
		"event.create('kubethaum:x').stage(s => s.text('t').requireResearch('thaumaturge:scanned/item/minecraft/nothing'))|unknown ID 'thaumaturge:scanned/item/minecraft/nothing'",
		"event.edit('thaumaturge:aspects').removeStage(1)|Research 'thaumaturge:first_steps': parent \"thaumaturge:aspects@2\" exceeds its 1 stages",
		"event.create('kubethaum:x').parent('aspects')|KubeThaum research script failed; see kubejs/logs/server.log",
	})
	void mistakeStopsTheLoad(String script, String message) throws Exception {
		GameFolder.write(Map.of("research.js", "ThaumaturgeEvents.research(event => {\n" + script + "\n})"));
		// true picks the other loader overload.
		var error = assertThrows(RuntimeException.class, () -> GameFolder.load(true));
		assertTrue(error.getMessage().contains(message), error.getMessage());
		if (message.contains("server.log")) {
			assertTrue(Files.readString(KubeJSPaths.LOGS.resolve("server.log")).contains("Research 'kubethaum:x', field 'parents': Expected a namespaced identifier, got 'aspects'"));
		}
	}
}
