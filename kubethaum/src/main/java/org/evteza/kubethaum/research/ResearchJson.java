/*
 * Static helpers that check script-supplied values and build or edit the Gson objects used for
 * research data. The checks (id, text, positive, nonNegative) return their argument unchanged or
 * throw IllegalArgumentException, so the builders can wrap values inline. array, addUnique and
 * aspect change a JsonObject passed in, while requirement, knowledge and gate return new objects.
 * parent turns a compact string into a Parent record.
 */
package org.evteza.kubethaum.research;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.resources.Identifier;

public final class ResearchJson {
    private ResearchJson() {}

    /**
     * The colon test rejects a bare "stone" even though tryParse would accept it with the default
     * namespace, so only explicitly namespaced ids such as "minecraft:stone" pass.
     */
    public static String id(String value) {
        if (value == null || !value.contains(":") || Identifier.tryParse(value) == null) {
            throw new IllegalArgumentException("Expected a namespaced identifier, got '" + value + "'");
        }
        return value;
    }

    /**
     * isBlank also rejects strings made only of whitespace, such as "  ".
     */
    public static String text(String value) {
        if (value == null || value.isBlank()) {
            throw new IllegalArgumentException("Text must not be blank");
        }
        return value;
    }

    public static int positive(int value, String field) {
        if (value < 1) {
            throw new IllegalArgumentException(field + " must be positive");
        }
        return value;
    }

    public static int nonNegative(int value, String field) {
        if (value < 0) {
            throw new IllegalArgumentException(field + " must not be negative");
        }
        return value;
    }

    /**
     * When the field is absent, the new array is stored in json before it is returned, so later
     * additions to it become part of json.
     */
    public static JsonArray array(JsonObject json, String field) {
        if (!json.has(field)) {
            json.add(field, new JsonArray());
        }
        return json.getAsJsonArray(field);
    }

    /**
     * Elements are compared by string content, so adding the same id twice leaves a single
     * element.
     */
    public static void addUnique(JsonObject json, String field, String value) {
        JsonArray array = array(json, field);
        for (JsonElement old : array) {
            if (old.getAsString().equals(value)) {
                return;
            }
        }
        array.add(value);
    }

    /**
     * Works as an upsert keyed by aspect id: a second call for the same aspect replaces the amount
     * rather than adding to it, so amounts 3 and then 5 leave one entry with amount 5.
     */
    public static void aspect(JsonObject json, String field, String aspect, int amount) {
        id(aspect);
        positive(amount, "Aspect amount");
        JsonArray array = array(json, field);
        for (JsonElement value : array) {
            JsonObject entry = value.getAsJsonObject();
            if (entry.get("aspect").getAsString().equals(aspect)) {
                entry.addProperty("amount", amount);
                return;
            }
        }
        JsonObject entry = new JsonObject();
        entry.addProperty("aspect", aspect);
        entry.addProperty("amount", amount);
        array.add(entry);
    }

    /**
     * A single "#"-prefixed element becomes a tag string, so ["#c:ingots"] gives "items":
     * "#c:ingots". Any other list is written as an array of ids, and a "#" entry there fails id().
     * components is deep-copied so later edits by the caller do not reach the result.
     */
    public static JsonObject requirement(String[] items, int amount, JsonObject components) {
        if (items.length == 0) {
            throw new IllegalArgumentException("A requirement needs at least one item or tag");
        }

        JsonObject json = new JsonObject();
        if (items.length == 1 && items[0].startsWith("#")) {
            json.addProperty("items", "#" + id(items[0].substring(1)));
        } else {
            JsonArray ids = new JsonArray();
            for (String item : items) {
                ids.add(id(item));
            }
            json.add("items", ids);
        }
        json.addProperty("amount", positive(amount, "Item amount"));
        if (components != null) {
            json.add("components", components.deepCopy());
        }
        return json;
    }

    public static JsonObject knowledge(String type, String category, int amount) {
        if (!type.equals("theory") && !type.equals("observation")) {
            throw new IllegalArgumentException("Knowledge type must be 'theory' or 'observation'");
        }
        JsonObject json = new JsonObject();
        json.addProperty("type", type);
        json.addProperty("category", id(category));
        json.addProperty("amount", positive(amount, "Knowledge amount"));
        return json;
    }

    /**
     * stage is written only when given, and negate only when true, so false is expressed by its
     * absence.
     */
    public static JsonObject gate(String entry, Integer stage, boolean negate) {
        JsonObject json = new JsonObject();
        json.addProperty("entry", id(entry));
        if (stage != null) {
            json.addProperty("stage", nonNegative(stage, "Gate stage"));
        }
        if (negate) {
            json.addProperty("negate", true);
        }
        return json;
    }

    // Accepts an optional leading "~" and an optional "@stage" suffix.
    public static Parent parent(String value) {
        // The leading "~" is stripped and not recorded in the result. Only the last '@' splits off
        // the stage, so "~mod:alchemy@2" gives id "mod:alchemy" and stage 2. A missing suffix
        // leaves stage 0, and "@0" is rejected by positive.
        String body = value.startsWith("~") ? value.substring(1) : value;
        int at = body.lastIndexOf('@');
        int stage = 0;
        if (at >= 0) {
            try {
                stage = positive(Integer.parseInt(body.substring(at + 1)), "Parent stage");
            } catch (NumberFormatException ex) {
                throw new IllegalArgumentException("Invalid parent stage: " + value, ex);
            }
            body = body.substring(0, at);
        }
        return new Parent(id(body), stage);
    }

    /**
     * stage is 0 when the string had no "@" suffix, otherwise at least 1.
     */
    public record Parent(String id, int stage) {}
}
