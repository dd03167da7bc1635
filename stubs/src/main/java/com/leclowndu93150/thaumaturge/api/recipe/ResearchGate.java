// Stand-in for Thaumaturge's ResearchGate: the research (and stage) that a recipe needs, or needs absent when negated.
package com.leclowndu93150.thaumaturge.api.recipe;

import com.leclowndu93150.thaumaturge.api.research.IResearchEntry;
import com.leclowndu93150.thaumaturge.util.JsonFields;
import com.mojang.serialization.Codec;

import java.util.Optional;

import net.minecraft.core.Holder;

public record ResearchGate(Holder.Reference<IResearchEntry> entry, Optional<Integer> stage, boolean negate) {
	public static final Codec<ResearchGate> CODEC = JsonFields.object(fields -> new ResearchGate(fields.get("entry", JsonFields.reference(IResearchEntry.REGISTRY_KEY, "research")),
			Optional.ofNullable(fields.get("stage", JsonFields.atLeast(0), null)), fields.get("negate", Codec.BOOL, false)),
			gate -> JsonFields.jsonOf("entry", gate.entry.key().location().toString(), "stage", gate.stage.orElse(null), "negate", gate.negate ? true : null));
}
