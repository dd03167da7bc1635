// Stand-in for Thaumaturge's ResearchEntry: a research of the book, decoded from data/<namespace>/thaumaturge/research_entry/*.json.
package com.leclowndu93150.thaumaturge.content.research;

import static com.leclowndu93150.thaumaturge.util.JsonFields.NAMESPACED_ID;
import static com.leclowndu93150.thaumaturge.util.JsonFields.TEXT;
import static com.leclowndu93150.thaumaturge.util.JsonFields.get;
import static com.leclowndu93150.thaumaturge.util.JsonFields.object;
import static com.leclowndu93150.thaumaturge.util.JsonFields.optional;
import static com.leclowndu93150.thaumaturge.util.JsonFields.put;
import static com.leclowndu93150.thaumaturge.util.JsonFields.putOptional;
import static com.leclowndu93150.thaumaturge.util.JsonFields.validate;

import com.google.gson.JsonObject;
import com.leclowndu93150.thaumaturge.api.aspect.AspectList;
import com.leclowndu93150.thaumaturge.api.research.IResearchCategory;
import com.leclowndu93150.thaumaturge.api.research.IResearchEntry;
import com.leclowndu93150.thaumaturge.util.JsonFields;
import com.mojang.serialization.Codec;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

/** Parents and required research stay ids: they may name research of the same load, or progress flags. */
public record ResearchEntry(Holder.Reference<IResearchCategory> category, String name, int column, int row, List<String> icons,
		List<Parent> parents, List<Identifier> siblings, List<String> meta, AspectList noteAspects, int complexity,
		List<Stage> stages, List<Page> addenda) implements IResearchEntry {
	private static final Codec<Holder.Reference<IResearchCategory>> CATEGORY = JsonFields.reference(IResearchCategory.REGISTRY_KEY, "research category");
	private static final Codec<List<Identifier>> IDS = JsonFields.list(NAMESPACED_ID);
	private static final Set<String> META = Set.of("round", "spiky", "reverse", "hidden", "autounlock", "hex");
	/** Item or texture ids, a focus one prefixed "focus:". */
	private static final Codec<List<String>> ICONS = JsonFields.list(validate(Codec.STRING, icon -> JsonFields.isNamespacedId(icon.startsWith("focus:") ? icon.substring(6) : icon),
			icon -> "Invalid icon '" + icon + "'"));

	/** Requires category (a loaded research category), name and at least one stage with text. */
	public static final Codec<ResearchEntry> CODEC = Codec.of((ops, json) -> {
		var o = object(json);
		return new ResearchEntry(get(ops, o, "category", CATEGORY), get(ops, o, "name", TEXT), get(ops, o, "column", Codec.INT, 0),
				get(ops, o, "row", Codec.INT, 0), get(ops, o, "icons", ICONS, List.of()), get(ops, o, "parents", JsonFields.list(Parent.CODEC), List.of()),
				get(ops, o, "siblings", IDS, List.of()),
				get(ops, o, "meta", JsonFields.list(validate(Codec.STRING, META::contains, flag -> "Unknown research flag '" + flag + "'")), List.of()),
				get(ops, o, "note_aspects", AspectList.CODEC, AspectList.EMPTY),
				get(ops, o, "complexity", validate(Codec.INT, value -> value >= 1 && value <= 3, value -> "Complexity must be 1, 2 or 3, got " + value), 1),
				get(ops, o, "stages", JsonFields.nonEmptyList(Stage.CODEC)), get(ops, o, "addenda", JsonFields.list(Page.CODEC), List.of()));
	}, (ops, entry) -> {
		var json = put(ops, new JsonObject(), "category", CATEGORY, entry.category);
		put(ops, json, "name", TEXT, entry.name);
		put(ops, json, "column", Codec.INT, entry.column);
		put(ops, json, "row", Codec.INT, entry.row);
		put(ops, json, "icons", ICONS, entry.icons);
		put(ops, json, "parents", JsonFields.list(Parent.CODEC), entry.parents);
		put(ops, json, "siblings", IDS, entry.siblings);
		put(ops, json, "meta", JsonFields.list(Codec.STRING), entry.meta);
		put(ops, json, "note_aspects", AspectList.CODEC, entry.noteAspects);
		put(ops, json, "complexity", Codec.INT, entry.complexity);
		put(ops, json, "stages", JsonFields.list(Stage.CODEC), entry.stages);
		return put(ops, json, "addenda", JsonFields.list(Page.CODEC), entry.addenda);
	});

	/** "~" marks a hidden parent, "@n" (n >= 1) a stage of it; 0 means the whole research. */
	public record Parent(Identifier id, int stage, boolean hidden) {
		public static final Codec<Parent> CODEC = Codec.STRING.xmap(Parent::parse, Parent::toString);

		private static Parent parse(String value) {
			boolean hidden = value.startsWith("~");
			var body = hidden ? value.substring(1) : value;
			int at = body.lastIndexOf('@');
			int stage = 0;
			if (at >= 0) {
				try {
					stage = Integer.parseInt(body.substring(at + 1));
				} catch (NumberFormatException error) {
					stage = -1;
				}
				if (stage < 1) throw new IllegalArgumentException("Invalid parent stage in '" + value + "'");
				body = body.substring(0, at);
			}
			if (!JsonFields.isNamespacedId(body)) throw new IllegalArgumentException("Invalid parent '" + value + "'");
			return new Parent(Identifier.parse(body), stage, hidden);
		}

		@Override
		public String toString() {
			return (hidden ? "~" : "") + id + (stage > 0 ? "@" + stage : "");
		}
	}

	public record Stage(String text, List<Requirement> obtain, List<Requirement> craft, List<Knowledge> knowledge, List<Knowledge> requiredKnowledge,
			List<Identifier> requiredResearch, List<Identifier> recipes, int warp, Optional<JsonObject> construct) {
		public static final Codec<Stage> CODEC = Codec.of((ops, json) -> {
			var o = object(json);
			return new Stage(get(ops, o, "text", TEXT), get(ops, o, "obtain", JsonFields.list(Requirement.CODEC), List.of()),
					get(ops, o, "craft", JsonFields.list(Requirement.CODEC), List.of()), get(ops, o, "knowledge", JsonFields.list(Knowledge.CODEC), List.of()),
					get(ops, o, "required_knowledge", JsonFields.list(Knowledge.CODEC), List.of()), get(ops, o, "required_research", IDS, List.of()),
					get(ops, o, "recipes", IDS, List.of()), get(ops, o, "warp", JsonFields.atLeast(0), 0), optional(ops, o, "construct", JsonFields.OBJECT));
		}, (ops, stage) -> {
			var json = put(ops, new JsonObject(), "text", TEXT, stage.text);
			put(ops, json, "obtain", JsonFields.list(Requirement.CODEC), stage.obtain);
			put(ops, json, "craft", JsonFields.list(Requirement.CODEC), stage.craft);
			put(ops, json, "knowledge", JsonFields.list(Knowledge.CODEC), stage.knowledge);
			put(ops, json, "required_knowledge", JsonFields.list(Knowledge.CODEC), stage.requiredKnowledge);
			put(ops, json, "required_research", IDS, stage.requiredResearch);
			put(ops, json, "recipes", IDS, stage.recipes);
			put(ops, json, "warp", Codec.INT, stage.warp);
			return putOptional(ops, json, "construct", JsonFields.OBJECT, stage.construct);
		});
	}

	/** An addendum page. */
	public record Page(String text, List<Identifier> requiredResearch, List<Identifier> recipes) {
		public static final Codec<Page> CODEC = Codec.of((ops, json) -> {
			var o = object(json);
			return new Page(get(ops, o, "text", TEXT), get(ops, o, "required_research", IDS, List.of()), get(ops, o, "recipes", IDS, List.of()));
		}, (ops, page) -> {
			var json = put(ops, new JsonObject(), "text", TEXT, page.text);
			put(ops, json, "required_research", IDS, page.requiredResearch);
			return put(ops, json, "recipes", IDS, page.recipes);
		});
	}

	/** Items to obtain or craft: "#tag", an item id, or a list of item ids; the items must exist. */
	public record Requirement(List<String> items, int amount, Optional<JsonObject> components) {
		private static final Codec<String> ITEM = validate(Codec.STRING, item -> item.startsWith("#") ? Identifier.tryParse(item.substring(1)) != null
				: Identifier.tryParse(item) != null && BuiltInRegistries.ITEM.containsKey(Identifier.parse(item)), item -> "Unknown item '" + item + "'");
		private static final Codec<List<String>> ITEMS = Codec.of(
				(ops, json) -> json.isJsonArray() ? JsonFields.nonEmptyList(ITEM).read(ops, json) : List.of(ITEM.read(ops, json)),
				(ops, items) -> items.size() == 1 ? ITEM.write(ops, items.get(0)) : JsonFields.list(ITEM).write(ops, items));
		public static final Codec<Requirement> CODEC = Codec.of((ops, json) -> {
			var o = object(json);
			return new Requirement(get(ops, o, "items", ITEMS), get(ops, o, "amount", JsonFields.atLeast(1), 1), optional(ops, o, "components", JsonFields.OBJECT));
		}, (ops, requirement) -> {
			var json = put(ops, new JsonObject(), "items", ITEMS, requirement.items);
			put(ops, json, "amount", Codec.INT, requirement.amount);
			return putOptional(ops, json, "components", JsonFields.OBJECT, requirement.components);
		});
	}

	/** Theory or observation knowledge of a research category. */
	public record Knowledge(String type, Holder.Reference<IResearchCategory> category, int amount) {
		public static final Codec<Knowledge> CODEC = Codec.of((ops, json) -> {
			var o = object(json);
			return new Knowledge(get(ops, o, "type", validate(Codec.STRING, type -> type.equals("theory") || type.equals("observation"),
					type -> "Knowledge type must be theory or observation, got '" + type + "'")), get(ops, o, "category", CATEGORY),
					get(ops, o, "amount", JsonFields.atLeast(1)));
		}, (ops, knowledge) -> {
			var json = put(ops, new JsonObject(), "type", Codec.STRING, knowledge.type);
			put(ops, json, "category", CATEGORY, knowledge.category);
			return put(ops, json, "amount", Codec.INT, knowledge.amount);
		});
	}
}
