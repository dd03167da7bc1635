/*
 * Checks research entry and category JSON for consistency and throws IllegalArgumentException
 * carrying a context string at the first problem found. progressFlags gathers referenced ids that
 * are not entries, and validate's predicate lets such ids stand in for entries in parent and
 * required_research checks. validate checks the changed entries and categories, then re-checks
 * stage bounds for unchanged children of changed entries, then walks completion dependencies to
 * catch cycles. validateItems and validateCategoryIcons check item identifiers against a
 * caller-supplied predicate.
 */
package org.evteza.kubethaum.research;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.resources.Identifier;

public final class ResearchValidator {
	private ResearchValidator() {
	}

	/**
	 * Scans every entry's parents plus its stage and addendum required_research, and keeps the ids
	 * that have no entry of their own; repeated ids collapse in the set.
	 */
	public static Set<String> progressFlags(Map<String, JsonObject> entries) {
		Set<String> flags = new HashSet<>();
		for (var entry : entries.values()) {
			for (var id : progressReferences(entry)) {
				if (!entries.containsKey(id)) flags.add(id);
			}
		}
		return flags;
	}

	private static List<String> progressReferences(JsonObject entry) {
		var refs = new ArrayList<String>();
		for (var value : array(entry, "parents")) {
			try {
				// A parent string that fails to parse is skipped here, so collecting flags never
				// throws on it.
				refs.add(ResearchJson.parent(value.getAsString()).id());
			} catch (IllegalArgumentException ignored) {
			}
		}
		var holders = new ArrayList<JsonObject>();
		for (var stage : array(entry, "stages")) holders.add(stage.getAsJsonObject());
		for (var page : array(entry, "addenda")) holders.add(page.getAsJsonObject());
		for (var holder : holders) {
			for (var ref : array(holder, "required_research")) refs.add(ref.getAsString());
		}
		return refs;
	}

	public static void validate(
		Map<String, JsonObject> entries,
		Map<String, JsonObject> categories,
		Set<String> changedEntries,
		Set<String> changedCategories,
		Predicate<String> progressFlag
	) {
		for (var id : changedEntries) {
			var entry = entries.get(id);
			// Each id in changedEntries is expected to be a key of entries, since the lookup
			// result is used directly.
			known(categories, entry.get("category").getAsString(), "Research '" + id + "', field 'category'");
			ResearchJson.text(entry.get("name").getAsString());

			var stages = entry.getAsJsonArray("stages");
			// fail throws, so the stage loop below never sees a null or empty array.
			if (stages == null || stages.isEmpty()) fail(id, "needs at least one stage");

			for (var value : array(entry, "parents")) {
				var parent = ResearchJson.parent(value.getAsString());
				// A parent missing from entries passes only when the predicate marks it as a
				// progress flag; otherwise known throws.
				if (!entries.containsKey(parent.id()) && progressFlag.test(parent.id())) continue;
				known(entries, parent.id(), "Research '" + id + "', field 'parents'");
				var stageCount = entries.get(parent.id()).getAsJsonArray("stages").size();
				// A parent may name any stage up to the parent's stage count: against 3 stages,
				// stage 3 passes and stage 4 fails.
				if (parent.stage() > stageCount) {
					fail(id, "parent " + value + " exceeds its " + stageCount + " stages");
				}
			}
			references(entries, entry, "siblings", "Research '" + id + "'");

			for (var index = 0; index < stages.size(); index++) {
				var stage = stages.get(index).getAsJsonObject();
				var context = "Research '" + id + "', stage[" + index + "]";
				ResearchJson.text(stage.get("text").getAsString());
				requiredResearch(entries, stage, progressFlag, context);
				for (var field : new String[]{"knowledge", "required_knowledge"}) {
					for (var reward : array(stage, field)) {
						var json = reward.getAsJsonObject();
						known(categories, json.get("category").getAsString(), context + ", field '" + field + ".category'");
						ResearchDiagnostics.at(context + ", field '" + field + ".amount'", () ->
							ResearchJson.positive(json.get("amount").getAsInt(), "Knowledge amount")
						);
					}
				}
			}
			var pages = array(entry, "addenda");
			for (var index = 0; index < pages.size(); index++) {
				requiredResearch(entries, pages.get(index).getAsJsonObject(), progressFlag, "Research '" + id + "', addendum[" + index + "]");
			}
		}

		// A changed entry may have fewer stages now, so the unchanged entries that name it as a
		// staged parent are bounded against it too.
		for (var child : entries.entrySet()) {
			// Changed children were already bounded in the first loop.
			if (changedEntries.contains(child.getKey())) continue;
			for (var value : array(child.getValue(), "parents")) {
				var parent = ResearchJson.parent(value.getAsString());
				if (!changedEntries.contains(parent.id())) continue;
				var stageCount = entries.get(parent.id()).getAsJsonArray("stages").size();
				if (parent.stage() > stageCount) {
					fail(child.getKey(), "parent " + value + " exceeds its " + stageCount + " stages");
				}
			}
		}

		for (var id : changedCategories) {
			var category = categories.get(id);
			if (category.has("required_research")) {
				known(entries, category.get("required_research").getAsString(), "Category '" + id + "', field 'required_research'");
			}
		}

		// done is shared by every walk, so each entry's dependencies are explored once; each walk
		// starts with an empty path.
		var done = new HashSet<String>();
		for (var id : changedEntries) visit(id, entries, categories, done, new LinkedHashSet<>());
		// Entries in a changed category are walked again because the category's required_research
		// counts as a dependency of each of them.
		for (var id : changedCategories) {
			for (var entry : entries.entrySet()) {
				if (entry.getValue().get("category").getAsString().equals(id)) {
					visit(entry.getKey(), entries, categories, done, new LinkedHashSet<>());
				}
			}
		}
	}

	/**
	 * Checks all entries, not only changed ones, since the item predicate is applied separately
	 * from validate.
	 */
	public static void validateItems(Map<String, JsonObject> entries, Predicate<Identifier> knownItem) {
		entries.forEach((id, entry) -> {
			var owner = "Research '" + id + "'";
			var stages = array(entry, "stages");
			for (var index = 0; index < stages.size(); index++) {
				var stage = stages.get(index).getAsJsonObject();
				var context = owner + ", stage[" + index + "]";
				for (var field : new String[]{"obtain", "craft"}) {
					var requirements = array(stage, field);
					for (var r = 0; r < requirements.size(); r++) {
						var items = requirements.get(r).getAsJsonObject().get("items");
						var path = context + ", field '" + field + "[" + r + "].items'";
						// items holds either a single item string or an array of them.
						if (items.isJsonArray()) {
							for (var item : items.getAsJsonArray()) item(item.getAsString(), path, knownItem);
						} else {
							item(items.getAsString(), path, knownItem);
						}
					}
				}
				if (stage.has("construct")) {
					for (var cell : array(stage.getAsJsonObject("construct"), "cells")) {
						// Empty cell strings are skipped rather than looked up.
						if (!cell.getAsString().isEmpty()) {
							item(cell.getAsString(), context + ", field 'construct.cells'", knownItem);
						}
					}
				}
			}
		});
	}

	public static void validateCategoryIcons(
		Map<String, JsonObject> categories,
		Predicate<Identifier> knownItem
	) {
		categories.forEach((id, category) -> {
			if (!category.has("icon")) return;
			var icon = Identifier.tryParse(category.get("icon").getAsString());
			// Icons that fail to parse, or for which CategoryIcon.itemId returns null, are not
			// checked.
			var itemId = icon == null ? null : CategoryIcon.itemId(icon);
			if (itemId != null) {
				item(itemId.toString(), "Category '" + id + "', field 'icon'", knownItem);
			}
		});
	}

	private static void item(String item, String context, Predicate<Identifier> knownItem) {
		// Strings starting with '#' are not checked against the item predicate.
		if (item.startsWith("#")) return;
		ResearchDiagnostics.at(context, () -> {
			if (!knownItem.test(Identifier.parse(ResearchJson.id(item)))) {
				throw new IllegalArgumentException("Unknown item '" + item + "'");
			}
		});
	}

	/**
	 * Depth-first walk; path holds the current chain in insertion order for the message. If A
	 * depends on B and B on A, path becomes [A, B], and revisiting A fails with "A -> B -> A". Ids
	 * absent from entries end the walk.
	 */
	private static void visit(
		String id,
		Map<String, JsonObject> entries,
		Map<String, JsonObject> categories,
		Set<String> done,
		LinkedHashSet<String> path
	) {
		if (done.contains(id) || !entries.containsKey(id)) return;
		if (!path.add(id)) {
			fail(id, "completion dependency cycle: " + String.join(" -> ", path) + " -> " + id);
		}
		for (var target : dependencies(entries.get(id), categories)) {
			visit(target, entries, categories, done, path);
		}
		// The id leaves path before it joins done, so a later walk reaching it returns early
		// instead of reporting a false cycle.
		path.remove(id);
		done.add(id);
	}

	/**
	 * Only parents at stage 0, each stage's required_research and the category's required_research
	 * count; staged parents and addenda do not.
	 */
	private static List<String> dependencies(JsonObject entry, Map<String, JsonObject> categories) {
		var refs = new ArrayList<String>();
		for (var parent : array(entry, "parents")) {
			var parsed = ResearchJson.parent(parent.getAsString());
			if (parsed.stage() == 0) refs.add(parsed.id());
		}
		for (var stage : array(entry, "stages")) {
			for (var research : array(stage.getAsJsonObject(), "required_research")) {
				refs.add(research.getAsString());
			}
		}
		var category = categories.get(entry.get("category").getAsString());
		if (category != null && category.has("required_research")) {
			refs.add(category.get("required_research").getAsString());
		}
		return refs;
	}

	/**
	 * Unlike requiredResearch, no progress-flag exemption applies, so every listed id must be an
	 * entry.
	 */
	private static void references(Map<String, JsonObject> entries, JsonObject json, String field, String owner) {
		for (var ref : array(json, field)) {
			known(entries, ref.getAsString(), owner + ", field '" + field + "'");
		}
	}

	private static void requiredResearch(
		Map<String, JsonObject> entries,
		JsonObject json,
		Predicate<String> progressFlag,
		String owner
	) {
		for (var ref : array(json, "required_research")) {
			var id = ref.getAsString();
			// Progress flags skip the existence check; all other ids must be entries.
			if (!progressFlag.test(id)) {
				known(entries, id, owner + ", field 'required_research'");
			}
		}
	}

	private static void known(Map<String, JsonObject> entries, String id, String context) {
		// The return value is discarded; the call runs only for the checks ResearchJson.id makes
		// on the string.
		ResearchJson.id(id);
		if (!entries.containsKey(id)) {
			throw new IllegalArgumentException(context + ": unknown ID '" + id + "'");
		}
	}

	/**
	 * A missing field reads as an empty array, so loops over it run zero times.
	 */
	private static JsonArray array(JsonObject json, String field) {
		return json.has(field) ? json.getAsJsonArray(field) : new JsonArray();
	}

	/**
	 * Every failure raised through this helper names the research id before the message.
	 */
	private static void fail(String id, String message) {
		throw new IllegalArgumentException("Research '" + id + "': " + message);
	}
}
