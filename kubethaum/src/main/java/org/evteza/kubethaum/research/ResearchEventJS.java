/*
 * Collects a script's research and category changes as builders layered over the original JSON
 * maps, then in finish() validates the merged result and returns only what changed. create,
 * replace, edit and copy register ResearchBuilder objects by id; category and editCategory do the
 * same for CategoryBuilder. Reads through get and getCategory see pending builders first and
 * otherwise fall back to deep copies of the originals, so this class never edits the originals. A
 * script error recorded through scriptFailed makes finish throw instead of returning changes.
 */
package org.evteza.kubethaum.research;

import com.google.gson.JsonObject;

import dev.latvian.mods.kubejs.event.KubeEvent;
import dev.latvian.mods.rhino.util.HideFromJS;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

public final class ResearchEventJS implements KubeEvent {
	private final Map<String, JsonObject> originalEntries;
	private final Map<String, JsonObject> originalCategories;
	/**
	 * Insertion order is kept, so builders are built in the order ids were first touched.
	 */
	private final Map<String, ResearchBuilder> entries = new LinkedHashMap<>();
	private final Map<String, CategoryBuilder> categories = new LinkedHashMap<>();
	private final ProgressFlags progressFlags;
	private Throwable scriptError;

	public ResearchEventJS(
			Map<String, JsonObject> entries, Map<String, JsonObject> categories) {
		this(entries, categories, ProgressFlags.EVENTS_ONLY);
	}

	public ResearchEventJS(
			Map<String, JsonObject> entries,
			Map<String, JsonObject> categories,
			ProgressFlags progressFlags) {
		originalEntries = entries;
		originalCategories = categories;
		this.progressFlags = progressFlags;
	}

	public ResearchBuilder create(String id) {
		ResearchJson.id(id);
		// Ids that are already original or pending are rejected; replace() is the way to overwrite
		// them.
		if (originalEntries.containsKey(id) || entries.containsKey(id))
			throw new IllegalArgumentException(
					"Research '" + id + "' already exists; use edit() or replace()");
		return replace(id);
	}

	/** Replaces an existing definition or creates a new one when it is absent entirely. */
	public ResearchBuilder replace(String id) {
		// Any earlier pending builder for the id, along with its edits, is dropped.
		var builder = new ResearchBuilder(id);
		entries.put(id, builder);
		return builder;
	}

	public ResearchBuilder edit(String id) {
		ResearchJson.id(id);

		// Repeated edit calls return the same builder, so edits from several calls accumulate.
		var existing = entries.get(id);
		if (existing != null) return existing;

		// A deep copy of the original keeps edits out of originalEntries; an unknown id throws
		// here.
		var builder = new ResearchBuilder(id, require(originalEntries, id, "research").deepCopy());
		entries.put(id, builder);
		return builder;
	}

	public void edit(String id, Consumer<ResearchBuilder> callback) {
		callback.accept(edit(id));
	}

	public ResearchBuilder copy(String sourceId, String newId) {
		ResearchJson.id(newId);
		if (exists(newId))
			throw new IllegalArgumentException(
					"Research '" + newId + "' already exists; copy() needs a new ID");
		// The source is read through get, so pending edits to sourceId are included in the copy.
		var builder = new ResearchBuilder(newId, get(sourceId));
		entries.put(newId, builder);
		return builder;
	}

	public CategoryBuilder category(String id) {
		ResearchJson.id(id);
		if (originalCategories.containsKey(id) || categories.containsKey(id))
			throw new IllegalArgumentException(
					"Category '" + id + "' already exists; use editCategory()");

		var builder =
				new CategoryBuilder(CategoryBuilder.defaults(), this::getCategory, id);
		categories.put(id, builder);
		return builder;
	}

	public CategoryBuilder editCategory(String id) {
		ResearchJson.id(id);
		// When require throws for an unknown id, computeIfAbsent stores nothing, so a later call
		// fails the same way.
		return categories.computeIfAbsent(
				id,
				key ->
						new CategoryBuilder(
								require(originalCategories, key, "category").deepCopy(),
								this::getCategory,
								key));
	}

	public JsonObject get(String id) {
		// A pending builder takes precedence over the original; both branches return copies the
		// caller may change.
		return entries.containsKey(id)
				? entries.get(id).build()
				: require(originalEntries, ResearchJson.id(id), "research").deepCopy();
	}

	public JsonObject getCategory(String id) {
		return categories.containsKey(id)
				? categories.get(id).build()
				: require(originalCategories, ResearchJson.id(id), "category").deepCopy();
	}

	public boolean exists(String id) {
		return entries.containsKey(id) || originalEntries.containsKey(id);
	}

	private static JsonObject require(Map<String, JsonObject> map, String id, String kind) {
		var data = map.get(id);
		if (data == null) throw new IllegalArgumentException("Unknown " + kind + " '" + id + "'");
		return data;
	}

	@HideFromJS
	public void scriptFailed(Throwable ex) {
		scriptError = ex;
	}

	@HideFromJS
	public Changes finish() {
		// A failed script throws here, so none of its partial changes reach validation.
		if (scriptError != null)
			throw new IllegalArgumentException(
					"KubeThaum research script failed; see kubejs/logs/server.log", scriptError);

		var modifiedEntries = new LinkedHashMap<String, JsonObject>();
		var modifiedCategories = new LinkedHashMap<String, JsonObject>();

		entries.forEach((id, builder) -> modifiedEntries.put(id, builder.build()));
		categories.forEach((id, builder) -> modifiedCategories.put(id, builder.build()));

		var allEntries = new LinkedHashMap<>(originalEntries);
		var allCategories = new LinkedHashMap<>(originalCategories);
		allEntries.putAll(modifiedEntries);
		allCategories.putAll(modifiedCategories);

		// Flags already used by original entries are accepted even when ProgressFlags does not
		// know them.
		var usedFlags = ResearchValidator.progressFlags(originalEntries);
		// Validation sees the full merged maps and is told which ids the script added or changed.
		ResearchValidator.validate(
				allEntries,
				allCategories,
				modifiedEntries.keySet(),
				modifiedCategories.keySet(),
				id -> usedFlags.contains(id) || progressFlags.accepts(id));

		// Example: modifying research a and b where only a existed gives changedResearch 1 and
		// addedResearch 1.
		int changedResearch =
				(int) modifiedEntries.keySet().stream().filter(originalEntries::containsKey).count();
		int changedCategories =
				(int) modifiedCategories.keySet().stream().filter(originalCategories::containsKey).count();
		var summary =
				new Summary(
						modifiedEntries.size() - changedResearch,
						changedResearch,
						modifiedCategories.size() - changedCategories,
						changedCategories);
		// Map.copyOf returns unmodifiable maps whose iteration order is unspecified.
		return new Changes(Map.copyOf(modifiedEntries), Map.copyOf(modifiedCategories), summary);
	}

	public record Changes(
			Map<String, JsonObject> entries, Map<String, JsonObject> categories, Summary summary) {}

	public record Summary(
			int addedResearch, int changedResearch, int addedCategories, int changedCategories) {}
}
