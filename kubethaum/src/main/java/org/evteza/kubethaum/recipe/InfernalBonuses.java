/*
 * Edits the generated infernal-bonus item data map, which is kept as a single JSON file in the
 * KubeJS data generator. Both write and remove read the current file, or a new one with empty
 * values. Each then changes one input's entry, keeps the file's remove list consistent, and stores
 * the whole file back, so repeated calls build on each other.
 */
package org.evteza.kubethaum.recipe;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.latvian.mods.kubejs.generator.KubeDataGenerator;
import dev.latvian.mods.kubejs.script.data.GeneratedData;

import java.nio.charset.StandardCharsets;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

import org.evteza.kubethaum.research.ResearchJson;

public final class InfernalBonuses {
	private static final Identifier FILE = Identifier.parse("thaumaturge:data_maps/item/infernal_bonus.json");

	private InfernalBonuses() {
	}

	public static void write(KubeDataGenerator data, String input, String output, int count, float chance, boolean replace) {
		checkItemOrTag(input);
		checkItemOrTag(output);
		// Count must be 1 to 64 and chance 0 to 1; NaN and infinities fail isFinite and are
		// rejected.
		if (count < 1 || count > 64) {
			throw new IllegalArgumentException("Infernal bonus count must be between 1 and 64");
		}
		if (!Float.isFinite(chance) || chance < 0F || chance > 1F) {
			throw new IllegalArgumentException("Infernal bonus chance must be between 0 and 1");
		}

		JsonObject file = read(data);
		JsonObject values = file.getAsJsonObject("values");
		JsonElement previous = values.get(input);
		JsonArray bonuses = new JsonArray();
		boolean replaceEntry = replace;
		// Without replace, the new bonus is appended to the existing list. That list may be a bare
		// array or an object's value array, and an object's replace flag carries over.
		if (!replace && previous != null) {
			if (previous.isJsonArray()) {
				bonuses = previous.getAsJsonArray();
			} else {
				bonuses = previous.getAsJsonObject().getAsJsonArray("value");
				replaceEntry = previous.getAsJsonObject().has("replace") && previous.getAsJsonObject().get("replace").getAsBoolean();
			}
		}
		// The limit counts existing entries, so a 65th bonus for one input is refused before
		// anything is written.
		if (bonuses.size() >= 64) {
			throw new IllegalArgumentException("Infernal bonus list supports up to 64 entries per input");
		}
		JsonObject bonus = new JsonObject();
		bonus.addProperty("items", output);
		bonus.addProperty("count", count);
		bonus.addProperty("chance", chance);
		bonuses.add(bonus);
		// A replacing entry is wrapped as an object with replace set to true around the list;
		// otherwise the bare list is stored.
		if (replaceEntry) {
			JsonObject entry = new JsonObject();
			entry.addProperty("replace", true);
			entry.add("value", bonuses);
			values.add(input, entry);
		} else {
			values.add(input, bonuses);
		}
		// Writing an input cancels every earlier removal of it, so the file does not both add and
		// remove it.
		clearRemoval(file, input);
		data.json(FILE, file);
	}

	public static void remove(KubeDataGenerator data, String input) {
		checkItemOrTag(input);
		JsonObject file = read(data);
		file.getAsJsonObject("values").remove(input);
		clearRemoval(file, input);
		// clearRemoval runs first, so the input appears in remove exactly once however often it is
		// removed.
		ResearchJson.array(file, "remove").add(input);
		data.json(FILE, file);
	}

	private static JsonObject read(KubeDataGenerator data) {
		GeneratedData previous = data.getGenerated(FILE);
		if (previous != null) {
			return JsonParser.parseString(new String(previous.data().get(), StandardCharsets.UTF_8)).getAsJsonObject();
		}
		JsonObject file = new JsonObject();
		file.add("values", new JsonObject());
		return file;
	}

	private static void clearRemoval(JsonObject file, String input) {
		JsonArray removals = ResearchJson.array(file, "remove");
		// The loop walks backwards so that removing index i does not shift entries not yet
		// checked.
		for (int i = removals.size() - 1; i >= 0; i--) {
			JsonElement value = removals.get(i);
			// A removal entry is either a plain string or an object whose key field holds the
			// input.
			String key = value.isJsonPrimitive() ? value.getAsString() : value.getAsJsonObject().get("key").getAsString();
			if (key.equals(input)) {
				removals.remove(i);
			}
		}
	}

	private static void checkItemOrTag(String value) {
		if (value == null) {
			throw new IllegalArgumentException("Expected an item ID or tag");
		}
		boolean tag = value.startsWith("#");
		String id = ResearchJson.id(tag ? value.substring(1) : value);
		// Tags skip the existence check; a plain ID must name a registered item.
		if (!tag && !BuiltInRegistries.ITEM.containsKey(Identifier.parse(id))) {
			throw new IllegalArgumentException("Unknown item '" + id + "'");
		}
	}
}
