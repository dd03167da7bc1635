/*
 * Builds the JSON for one research stage on top of PageBuilder, with each method changing the
 * shared data object and returning this builder for chaining. Each setter passes its JSON key and
 * change to field. Requirement and knowledge methods append to arrays, so repeated calls add
 * entries. construct and warp replace their value, and the clear methods drop a whole key.
 */
package org.evteza.kubethaum.research;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public final class StageBuilder extends PageBuilder<StageBuilder> {
	public StageBuilder() {
		this(new JsonObject());
	}

	public StageBuilder(JsonObject data) {
		super(data);
	}

	/**
	 * The context string prefixes the diagnostic marks, which check later links to script lines.
	 */
	StageBuilder(JsonObject data, String context) {
		super(data, context);
	}

	@Override
	protected StageBuilder self() {
		return this;
	}

	public StageBuilder obtain(String item) {
		// Defaults to an amount of 1 and no components.
		return obtain(item, 1);
	}

	public StageBuilder obtain(String item, int amount) {
		return obtain(item, amount, null);
	}

	public StageBuilder obtain(String item, int amount, JsonObject components) {
		return field("obtain", () -> requirement("obtain", new String[] {item}, amount, components));
	}

	/**
	 * Puts several alternative items into a single requirement entry, with no components.
	 */
	public StageBuilder obtainAny(String[] items, int amount) {
		return field("obtain", () -> requirement("obtain", items, amount, null));
	}

	public StageBuilder craft(String item) {
		return craft(item, 1);
	}

	public StageBuilder craft(String item, int amount) {
		return craft(item, amount, null);
	}

	public StageBuilder craft(String item, int amount, JsonObject components) {
		return field("craft", () -> requirement("craft", new String[] {item}, amount, components));
	}

	public StageBuilder craftAny(String[] items, int amount) {
		return field("craft", () -> requirement("craft", items, amount, null));
	}

	private void requirement(String type, String[] items, int amount, JsonObject components) {
		var requirements = ResearchJson.array(data, type);
		// The index is read before the entry is added, so it equals the new entry's position. A
		// third obtain call marks "<context>, field 'obtain[2].items'".
		ResearchDiagnostics.mark(context + ", field '" + type + "[" + requirements.size() + "].items'");
		requirements.add(ResearchJson.requirement(items, amount, components));
	}

	public StageBuilder knowledge(String type, String category, int amount) {
		return field("knowledge", () -> ResearchJson.array(data, "knowledge").add(ResearchJson.knowledge(type, category, amount)));
	}

	public StageBuilder requireKnowledge(String type, String category, int amount) {
		return field("required_knowledge", () ->
				ResearchJson.array(data, "required_knowledge").add(ResearchJson.knowledge(type, category, amount)));
	}

	public StageBuilder warp(int amount) {
		// The amount must pass the non-negative check before it is stored; a second call
		// overwrites the first.
		return field("warp", () -> data.addProperty("warp", ResearchJson.nonNegative(amount, "Warp")));
	}

	public StageBuilder construct(int xSize, int ySize, int zSize, String[] cells) {
		// Defaults to an empty cost array.
		return construct(xSize, ySize, zSize, cells, new JsonArray());
	}

	public StageBuilder construct(int xSize, int ySize, int zSize, String[] cells, JsonArray cost) {
		return field("construct", () -> setConstruct(xSize, ySize, zSize, cells, cost));
	}

	private void setConstruct(int xSize, int ySize, int zSize, String[] cells, JsonArray cost) {
		ResearchJson.positive(xSize, "x size");
		ResearchJson.positive(ySize, "y size");
		ResearchJson.positive(zSize, "z size");
		// Multiplying as long keeps large sizes from overflowing int; a 2 by 3 by 4 construct
		// needs exactly 24 cells.
		if ((long) xSize * ySize * zSize != cells.length) {
			throw new IllegalArgumentException("Construct needs exactly x*y*z cells");
		}
		var construct = new JsonObject();
		construct.addProperty("x_size", xSize);
		construct.addProperty("y_size", ySize);
		construct.addProperty("z_size", zSize);
		var jsonCells = new JsonArray();
		for (var cell : cells) {
			// An empty cell skips the ID check but is still stored. A leading '#' is removed only
			// for the check, and the cell is stored unchanged.
			if (!cell.isEmpty()) {
				ResearchJson.id(cell.startsWith("#") ? cell.substring(1) : cell);
			}
			jsonCells.add(cell);
		}
		construct.add("cells", jsonCells);
		// A deep copy keeps later changes to the caller's cost array out of the stored JSON.
		construct.add("cost", cost.deepCopy());
		data.add("construct", construct);
	}

	public StageBuilder clearObtain() {
		// Removes every obtain entry added so far, including those from obtainAny.
		data.remove("obtain");
		return this;
	}

	public StageBuilder clearCraft() {
		data.remove("craft");
		return this;
	}

	public StageBuilder clearRequiredResearch() {
		// These clear methods drop keys that no setter in this class writes.
		data.remove("required_research");
		return this;
	}

	public StageBuilder clearRequiredKnowledge() {
		data.remove("required_knowledge");
		return this;
	}

	public StageBuilder clearRecipes() {
		data.remove("recipes");
		return this;
	}
}
