// Stand-in for Thaumaturge's ResearchEntry: a research of the book, decoded from data/<namespace>/thaumaturge/research_entry/*.json.
package com.leclowndu93150.thaumaturge.content.research;

import com.google.gson.JsonObject;
import com.leclowndu93150.thaumaturge.api.research.IResearchCategory;
import com.leclowndu93150.thaumaturge.api.research.IResearchEntry;
import com.leclowndu93150.thaumaturge.util.JsonFields;
import com.mojang.serialization.Codec;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;

// Only what is read is decoded; json is written back as read.
public record ResearchEntry(Holder.Reference<IResearchCategory> category, String name, List<String> icons, List<Parent> parents,
		List<Stage> stages, JsonObject json) implements IResearchEntry {
	public static final Codec<ResearchEntry> CODEC = JsonFields.object(fields -> new ResearchEntry(
			fields.get("category", JsonFields.reference(IResearchCategory.REGISTRY_KEY, "research category")), fields.get("name", JsonFields.TEXT),
			fields.get("icons", JsonFields.list(Codec.STRING), List.of()), fields.get("parents", JsonFields.list(Parent.CODEC), List.of()),
			fields.get("stages", JsonFields.validate(JsonFields.list(Stage.CODEC), stages -> !stages.isEmpty(), stages -> "Needs at least one stage")),
			fields.json()), ResearchEntry::json);

	// "~id@n": a hidden parent, a stage of it.
	public record Parent(Identifier id) {
		private static final Codec<Parent> CODEC = Codec.STRING.xmap(value -> new Parent(JsonFields.namespacedId(value.replaceAll("^~|@[1-9][0-9]*$", ""))),
				parent -> parent.id.toString());
	}

	public record Stage(String text, List<Identifier> requiredResearch, JsonObject json) {
		private static final Codec<Stage> CODEC = JsonFields.object(fields -> new Stage(fields.get("text", JsonFields.TEXT),
				fields.get("required_research", JsonFields.list(JsonFields.NAMESPACED_ID), List.of()), fields.json()), Stage::json);
	}
}
