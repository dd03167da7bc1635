/*
 * Builds one research page as a JSON object through chained setters, each run inside
 * ResearchDiagnostics.at so an exception is rethrown with the builder's context plus the field
 * name. The self-typed parameter T lets subclasses keep their own type through the chain. build
 * requires text to be set and returns a deep copy, so later calls on the builder do not change an
 * object already returned.
 */
package org.evteza.kubethaum.research;

import com.google.gson.JsonObject;

import dev.latvian.mods.rhino.util.HideFromJS;

public abstract class PageBuilder<T extends PageBuilder<T>> {
    protected final JsonObject data;
    protected final String context;

    protected PageBuilder(JsonObject data) {
        this(data, "Research page");
    }

    protected PageBuilder(JsonObject data, String context) {
        this.data = data;
        this.context = context;
    }

    protected T field(String field, Runnable action) {
        ResearchDiagnostics.at(this.context + ", field '" + field + "'", action);
        return self();
    }

    protected abstract T self();

    public T text(String textOrTranslationKey) {
        return field("text", () -> this.data.addProperty("text", ResearchJson.text(textOrTranslationKey)));
    }

    public T recipe(String id) {
        return field("recipes", () -> ResearchJson.addUnique(this.data, "recipes", ResearchJson.id(id)));
    }

    public T requireResearch(String id) {
        return field("required_research", () -> ResearchJson.addUnique(this.data, "required_research", ResearchJson.id(id)));
    }

    @HideFromJS
    public JsonObject build() {
        // Text is checked again under the 'text' label, so a missing or rejected value is reported
        // with the field name.
        field("text", () -> {
            if (!data.has("text")) {
                throw new IllegalArgumentException("A research page needs text()");
            }
            ResearchJson.text(data.get("text").getAsString());
        });
        return data.deepCopy();
    }
}
