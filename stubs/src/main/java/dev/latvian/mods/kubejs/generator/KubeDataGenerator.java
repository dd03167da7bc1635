// Stand-in for KubeJS's KubeDataGenerator: the data-generation event, keeping generated files by id.
package dev.latvian.mods.kubejs.generator;

import com.google.gson.JsonElement;

import dev.latvian.mods.kubejs.event.KubeEvent;
import dev.latvian.mods.kubejs.script.data.GeneratedData;

import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public class KubeDataGenerator implements KubeEvent {
	private final Map<Identifier, GeneratedData> generated = new LinkedHashMap<>();

	public void json(Identifier id, JsonElement json) {
		byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
		generated.put(id, new GeneratedData(id, () -> bytes.clone()));
	}

	public GeneratedData getGenerated(Identifier id) {
		return generated.get(id);
	}

	public Collection<GeneratedData> generatedFiles() {
		return Collections.unmodifiableCollection(generated.values());
	}
}
