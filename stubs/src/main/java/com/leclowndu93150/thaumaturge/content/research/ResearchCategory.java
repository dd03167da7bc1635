// Stand-in for Thaumaturge's ResearchCategory: a tab of the research book, decoded from data/<namespace>/thaumaturge/research_category/*.json.
package com.leclowndu93150.thaumaturge.content.research;

import static com.leclowndu93150.thaumaturge.util.JsonFields.get;
import static com.leclowndu93150.thaumaturge.util.JsonFields.optional;
import static com.leclowndu93150.thaumaturge.util.JsonFields.put;
import static com.leclowndu93150.thaumaturge.util.JsonFields.putOptional;

import com.google.gson.JsonObject;
import com.leclowndu93150.thaumaturge.api.aspect.AspectList;
import com.leclowndu93150.thaumaturge.api.research.IResearchCategory;
import com.leclowndu93150.thaumaturge.util.JsonFields;
import com.mojang.serialization.Codec;

import java.util.Optional;

import net.minecraft.resources.Identifier;

public record ResearchCategory(Identifier icon, Identifier background, Optional<Identifier> overlayBackground, int index,
		Optional<Identifier> requiredResearch, AspectList formula) implements IResearchCategory {
	/** icon and background are required; required_research stays an id (entries load after categories). */
	public static final Codec<ResearchCategory> CODEC = Codec.of((ops, json) -> {
		var object = JsonFields.object(json);
		return new ResearchCategory(get(ops, object, "icon", Identifier.CODEC), get(ops, object, "background", Identifier.CODEC),
				optional(ops, object, "overlay_background", Identifier.CODEC), get(ops, object, "index", JsonFields.atLeast(0), 0),
				optional(ops, object, "required_research", JsonFields.NAMESPACED_ID), get(ops, object, "formula", AspectList.CODEC, AspectList.EMPTY));
	}, (ops, category) -> {
		var json = put(ops, new JsonObject(), "icon", Identifier.CODEC, category.icon);
		put(ops, json, "background", Identifier.CODEC, category.background);
		putOptional(ops, json, "overlay_background", Identifier.CODEC, category.overlayBackground);
		put(ops, json, "index", Codec.INT, category.index);
		putOptional(ops, json, "required_research", Identifier.CODEC, category.requiredResearch);
		return put(ops, json, "formula", AspectList.CODEC, category.formula);
	});
}
