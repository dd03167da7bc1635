/*
 * Concrete research page builder for addenda; each instance starts from an empty JSON object and
 * returns itself for chaining.
 */
package org.evteza.kubethaum.research;

import com.google.gson.JsonObject;

public final class AddendumBuilder extends PageBuilder<AddendumBuilder> {
    public AddendumBuilder() {
        super(new JsonObject());
    }

    AddendumBuilder(String context) {
        super(new JsonObject(), context);
    }

    @Override
    protected AddendumBuilder self() {
        return this;
    }
}
