// Stand-in for Thaumaturge's ResearchGate: the research (and stage) that a recipe needs, or needs absent when negated.
package com.leclowndu93150.thaumaturge.api.recipe;

import static com.leclowndu93150.thaumaturge.util.JsonFields.get;

import com.google.gson.JsonObject;
import com.leclowndu93150.thaumaturge.api.research.IResearchEntry;
import com.leclowndu93150.thaumaturge.util.JsonFields;
import com.mojang.serialization.Codec;

import java.util.Optional;

import net.minecraft.core.Holder;

public record ResearchGate(Holder.Reference<IResearchEntry> entry, Optional<Integer> stage, boolean negate) {
	private static final Codec<Holder.Reference<IResearchEntry>> ENTRY = JsonFields.reference(IResearchEntry.REGISTRY_KEY, "research");
	/** {entry, stage?, negate?}: the entry must be loaded research; stage is at least 0. */
	public static final Codec<ResearchGate> CODEC = Codec.of((ops, json) -> {
		var object = JsonFields.object(json);
		return new ResearchGate(get(ops, object, "entry", ENTRY), JsonFields.optional(ops, object, "stage", JsonFields.atLeast(0)),
				get(ops, object, "negate", Codec.BOOL, false));
	}, (ops, gate) -> {
		var json = JsonFields.put(ops, new JsonObject(), "entry", ENTRY, gate.entry);
		JsonFields.putOptional(ops, json, "stage", Codec.INT, gate.stage);
		return gate.negate ? JsonFields.put(ops, json, "negate", Codec.BOOL, true) : json;
	});
}
