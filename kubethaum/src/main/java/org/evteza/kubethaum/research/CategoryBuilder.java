/*
 * Builds the JSON for one research category by editing the given JsonObject in place through
 * chained setters, and hands out deep copies from build(). Every setter except noOverlay and
 * noRequiredResearch runs its edit through field(), which passes ResearchDiagnostics a label
 * naming the category and the field. style() reads another category through the supplied lookup
 * function, so the caller decides whether pending edits are visible. defaults() supplies the
 * starting object for new categories.
 */
package org.evteza.kubethaum.research;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import dev.latvian.mods.rhino.util.HideFromJS;

import java.util.function.Function;

import net.minecraft.resources.Identifier;

public final class CategoryBuilder {
	private final JsonObject data;
	/**
	 * Lookup from a category id to its JSON; in this class only style() uses it.
	 */
	private final Function<String, JsonObject> categories;
	private final String context;

	public CategoryBuilder(JsonObject data, Function<String, JsonObject> categories) {
		this(data, categories, "<standalone>");
	}

	public CategoryBuilder(JsonObject data, Function<String, JsonObject> categories, String id) {
		this.data = data;
		this.categories = categories;
		this.context = "Category '" + id + "'";
	}

	public CategoryBuilder style(String category) {
		return field("style", () -> copyStyle(category));
	}

	private void copyStyle(String category) {
		var source = categories.apply(ResearchJson.id(category));

		// Each of the three style fields is copied from the source or, when the source lacks it,
		// removed here. A source without an overlay therefore also clears this category's overlay.
		// deepCopy keeps later edits to this object from reaching the source JSON.
		for (var field : new String[] {"icon", "background", "overlay_background"})
			if (source.has(field)) data.add(field, source.get(field).deepCopy());
			else data.remove(field);
	}

	public CategoryBuilder icon(String texture) {
		return field("icon", () -> data.addProperty("icon", ResearchJson.id(texture)));
	}

	public CategoryBuilder itemIcon(String item) {
		return field(
				"icon",
				() ->
						data.addProperty(
								"icon",
								CategoryIcon.forItem(Identifier.parse(ResearchJson.id(item)))
										.toString()));
	}

	public CategoryBuilder background(String texture) {
		return field("background", () -> data.addProperty("background", ResearchJson.id(texture)));
	}

	public CategoryBuilder overlay(String texture) {
		return field(
				"overlay_background",
				() -> data.addProperty("overlay_background", ResearchJson.id(texture)));
	}

	public CategoryBuilder noOverlay() {
		data.remove("overlay_background");
		return this;
	}

	public CategoryBuilder index(int index) {
		return field(
				"index", () -> data.addProperty("index", ResearchJson.nonNegative(index, "Category index")));
	}

	public CategoryBuilder requireResearch(String id) {
		return field(
				"required_research", () -> data.addProperty("required_research", ResearchJson.id(id)));
	}

	public CategoryBuilder noRequiredResearch() {
		data.remove("required_research");
		return this;
	}

	public CategoryBuilder formula(String aspect, int amount) {
		return field("formula", () -> ResearchJson.aspect(data, "formula", aspect, amount));
	}

	/**
	 * Returns this for chaining; how a failing action is reported is left to
	 * ResearchDiagnostics.at.
	 */
	private CategoryBuilder field(String field, Runnable action) {
		ResearchDiagnostics.at(context + ", field '" + field + "'", action);
		return this;
	}

	@HideFromJS
	public JsonObject build() {
		// A deep copy, so callers can change the result without touching the builder, and later
		// setter calls don't alter JSON already returned.
		return data.deepCopy();
	}

	@HideFromJS
	public static JsonObject defaults() {
		var json = new JsonObject();
		json.add("formula", new JsonArray());
		json.addProperty("icon", "thaumaturge:textures/item/thaumonomicon_cheat.png");
		json.addProperty("background", "thaumaturge:textures/gui/gui_research_back_1.png");
		json.addProperty("overlay_background", "thaumaturge:textures/gui/gui_research_back_over.png");
		// index starts at 100 unless index() sets another value.
		json.addProperty("index", 100);
		return json;
	}
}
