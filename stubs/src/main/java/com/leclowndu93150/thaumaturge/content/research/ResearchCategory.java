// Stand-in for Thaumaturge's ResearchCategory: a tab of the research book, decoded from data/<namespace>/thaumaturge/research_category/*.json.
package com.leclowndu93150.thaumaturge.content.research;

import com.google.gson.JsonObject;
import com.leclowndu93150.thaumaturge.api.research.IResearchCategory;
import com.leclowndu93150.thaumaturge.util.JsonFields;
import com.mojang.serialization.Codec;

import net.minecraft.resources.Identifier;

public record ResearchCategory(Identifier icon, Identifier background, JsonObject json) implements IResearchCategory {
	public static final Codec<ResearchCategory> CODEC = JsonFields.object(
			fields -> new ResearchCategory(fields.get("icon", Identifier.CODEC), fields.get("background", Identifier.CODEC), fields.json()), ResearchCategory::json);
}
