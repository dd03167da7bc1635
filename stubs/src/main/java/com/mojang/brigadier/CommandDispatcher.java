// Stand-in for Brigadier's CommandDispatcher: dispatches space-separated literal commands; a node
// whose requirement the source fails is unknown to it, as in Brigadier.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.LinkedHashMap;
import java.util.Map;

public final class CommandDispatcher<S> {
	private final Map<String, LiteralArgumentBuilder<S>> roots = new LinkedHashMap<>();

	/**
	 * A root with the same literal replaces the earlier one here, while Brigadier merges the two
	 * nodes.
	 */
	public void register(LiteralArgumentBuilder<S> command) {
		roots.put(command.getLiteral(), command);
	}

	public int execute(String input, S source) throws CommandSyntaxException {
		Map<String, LiteralArgumentBuilder<S>> nodes = roots;
		LiteralArgumentBuilder<S> node = null;
		// Only literal words are matched, with no argument nodes or redirects as Brigadier has.
		for (var word : input.trim().split("\\s+")) {
			node = nodes.get(word);
			if (node == null || !node.getRequirement().test(source)) {
				throw new CommandSyntaxException("Unknown or incomplete command: " + input);
			}
			nodes = node.getChildren();
		}
		if (node == null || node.getCommand() == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
		return node.getCommand().run(new CommandContext<>(source));
	}
}
