/*
 * Assembles one research entry as a JSON object through chained calls, and build checks that at
 * least one stage exists before returning a deep copy. Most setters go through the private field
 * helper, which runs the change inside ResearchDiagnostics.at so an exception is rethrown with the
 * research id and field name. Stages and addenda are built by nested StageBuilder and
 * AddendumBuilder callbacks, each labeled with its index. The one-argument constructor fills in a
 * default category, title key and position; the two-argument one wraps an existing object without
 * defaults.
 */
package org.evteza.kubethaum.research;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import dev.latvian.mods.rhino.util.HideFromJS;

import java.util.Set;
import java.util.function.Consumer;

public final class ResearchBuilder {
    /**
     * Only these values pass flag(); any other string throws.
     */
    private static final Set<String> FLAGS = Set.of(
            "round", "spiky", "reverse", "hidden", "autounlock", "hex"
    );

    private final String id;
    private final JsonObject data;

    public ResearchBuilder(String id) {
        this(id, new JsonObject());
        category("thaumaturge:basics");
        // Default title key from the raw id, e.g. 'mod:magic/basics' becomes
        // 'research.mod.magic.basics'.
        title("research." + id.replace(':', '.').replace('/', '.'));
        position(0, 0);
    }

    public ResearchBuilder(String id, JsonObject data) {
        this.id = ResearchJson.id(id);
        // The given object is kept, not copied, so every change made through this builder is made
        // to the caller's object.
        this.data = data;
    }

    public ResearchBuilder category(String id) {
        return field("category", () -> this.data.addProperty("category", ResearchJson.id(id)));
    }

    public ResearchBuilder title(String value) {
        return field("name", () -> this.data.addProperty("name", ResearchJson.text(value)));
    }

    /**
     * Unlike the other setters this bypasses diagnostics: any two ints are stored without checks.
     */
    public ResearchBuilder position(int column, int row) {
        this.data.addProperty("column", column);
        this.data.addProperty("row", row);
        return this;
    }

    public ResearchBuilder icon(String value) {
        return field("icons", () -> {
            // The 'focus:' prefix is stripped only for id validation; the stored icon keeps it,
            // e.g. 'focus:mod:fire' is checked as 'mod:fire' but stored as given.
            ResearchJson.id(value.startsWith("focus:") ? value.substring(6) : value);
            ResearchJson.addUnique(this.data, "icons", value);
        });
    }

    public ResearchBuilder parent(String value) {
        return field("parents", () -> {
            // Validation runs before storing, so if it throws nothing is added to parents.
            ResearchJson.parent(value);
            ResearchJson.addUnique(this.data, "parents", value);
        });
    }

    public ResearchBuilder parent(String id, int stage) {
        // Encodes the stage as 'id@stage', e.g. ('mod:a', 2) becomes 'mod:a@2', then delegates to
        // parent(String); the inner labeled exception passes through the outer field call
        // unchanged.
        return field("parents", () -> parent(ResearchJson.id(id)
                + "@" + ResearchJson.positive(stage, "Parent stage (starts at 1)")));
    }

    public ResearchBuilder hiddenParent(String id) {
        // A '~' prefix marks the parent as hidden, e.g. 'mod:a' is stored as '~mod:a'.
        return field("parents", () -> parent("~" + ResearchJson.id(id)));
    }

    public ResearchBuilder sibling(String id) {
        return field("siblings", () -> ResearchJson.addUnique(this.data, "siblings", ResearchJson.id(id)));
    }

    public ResearchBuilder flag(String flag) {
        return field("meta", () -> {
            if (!FLAGS.contains(flag)) {
                throw new IllegalArgumentException("Unknown research flag: " + flag);
            }
            ResearchJson.addUnique(this.data, "meta", flag);
        });
    }

    public ResearchBuilder autoUnlock() {
        return flag("autounlock");
    }

    public ResearchBuilder noteAspect(String id, int amount) {
        return field("note_aspects", () -> ResearchJson.aspect(this.data, "note_aspects", id, amount));
    }

    public ResearchBuilder complexity(int value) {
        return field("complexity", () -> {
            // Only 1, 2 and 3 are accepted; 0 or 4 throw.
            if (value < 1 || value > 3) {
                throw new IllegalArgumentException("Complexity must be 1, 2 or 3");
            }
            this.data.addProperty("complexity", value);
        });
    }

    /**
     * The diagnostic index is the current stage count, so with two stages present the new one is
     * labeled stage[2].
     */
    public ResearchBuilder stage(Consumer<StageBuilder> callback) {
        JsonArray stages = ResearchJson.array(this.data, "stages");
        stages.add(stageData(stages.size(), new JsonObject(), callback));
        return this;
    }

    public ResearchBuilder editStage(int index, Consumer<StageBuilder> callback) {
        JsonArray stages = ResearchJson.array(this.data, "stages");
        // The index is checked before stages.get, so a bad index throws a labeled
        // IllegalArgumentException instead of a bare index error.
        field("stages", () -> checkIndex(index, stages.size()));
        // The callback edits a deep copy that replaces the stored stage only after it builds, so a
        // failing callback leaves the original untouched.
        stages.set(index, stageData(index, stages.get(index).getAsJsonObject().deepCopy(), callback));
        return this;
    }

    public ResearchBuilder insertStage(int index, Consumer<StageBuilder> callback) {
        JsonArray stages = ResearchJson.array(this.data, "stages");
        field("stages", () -> {
            // Unlike edit and remove, index == size is allowed here and appends at the end.
            if (index < 0 || index > stages.size()) {
                throw new IllegalArgumentException("Stage insertion index out of range: " + index);
            }
        });
        // asList is a mutable view backed by the array, so add(index, ...) shifts later stages up
        // by one.
        stages.asList().add(index, stageData(index, new JsonObject(), callback));
        return this;
    }

    public ResearchBuilder removeStage(int index) {
        JsonArray stages = ResearchJson.array(this.data, "stages");
        field("stages", () -> checkIndex(index, stages.size()));
        stages.remove(index);
        return this;
    }

    public ResearchBuilder addendum(Consumer<AddendumBuilder> callback) {
        JsonArray pages = ResearchJson.array(this.data, "addenda");
        // The index is read before the page is added, so it matches the position the new addendum
        // will take.
        String context = "Research '" + this.id + "', addendum[" + pages.size() + "]";
        // The page is appended only after the callback and build succeed, so a failure adds
        // nothing; the page builder shares this context, so its field errors name both the
        // addendum index and the field.
        pages.add(ResearchDiagnostics.at(context, () -> {
            AddendumBuilder page = new AddendumBuilder(context);
            callback.accept(page);
            return page.build();
        }));
        return this;
    }

    public ResearchBuilder clearStages() {
        // After this, build throws until a stage is added again.
        this.data.remove("stages");
        return this;
    }

    public ResearchBuilder clearParents() {
        this.data.remove("parents");
        return this;
    }

    public ResearchBuilder clearIcons() {
        this.data.remove("icons");
        return this;
    }

    public ResearchBuilder clearAddenda() {
        this.data.remove("addenda");
        return this;
    }

    /**
     * Labels errors with the research id and field name, and returns this for chaining.
     */
    private ResearchBuilder field(String field, Runnable action) {
        ResearchDiagnostics.at("Research '" + this.id + "', field '" + field + "'", action);
        return this;
    }

    private JsonObject stageData(int index, JsonObject source, Consumer<StageBuilder> callback) {
        String context = "Research '" + this.id + "', stage[" + index + "]";
        return ResearchDiagnostics.at(context, () -> {
            StageBuilder stage = new StageBuilder(source, context);
            callback.accept(stage);
            return stage.build();
        });
    }

    private static void checkIndex(int index, int size) {
        if (index < 0 || index >= size) {
            throw new IllegalArgumentException("Stage index out of range: " + index + " (count " + size + ")");
        }
    }

    @HideFromJS
    public JsonObject build() {
        // A missing array and an empty one both fail.
        if (!this.data.has("stages") || this.data.getAsJsonArray("stages").isEmpty()) {
            throw new IllegalArgumentException("Research '" + this.id + "' needs at least one stage");
        }
        // The deep copy keeps later builder calls from changing an object already returned.
        return this.data.deepCopy();
    }
}
