// Stand-in for Minecraft's Language: en_us translations from every assets/<namespace>/lang/en_us.json
// on the class path (the mods' own, and the few game names that the stand-ins ship).
package net.minecraft.locale;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

public final class Language {
	private static Map<String, String> translations;

	private Language() {
	}

	/**
	 * Always en_us, loaded once on the first call and never reloaded; Minecraft reads through
	 * Language.getInstance(), which the client replaces for the chosen language.
	 */
	public static synchronized String get(String key) {
		if (translations == null) translations = load();
		return translations.getOrDefault(key, key);
	}

	private static Map<String, String> load() {
		var loader = Thread.currentThread().getContextClassLoader();
		var namespaces = new TreeSet<String>();
		var result = new HashMap<String, String>();
		try {
			for (URL assets : Collections.list(loader.getResources("assets/"))) {
				if (assets.getProtocol().equals("jar")) {
					var connection = (JarURLConnection) assets.openConnection();
					connection.getJarFile().stream().map(entry -> entry.getName().split("/"))
							.filter(parts -> parts.length > 1 && parts[0].equals("assets")).forEach(parts -> namespaces.add(parts[1]));
				} else {
					try (var folders = Files.list(Path.of(assets.toURI()))) {
						folders.forEach(folder -> namespaces.add(folder.getFileName().toString()));
					}
				}
			}
			for (var namespace : namespaces) {
				for (URL file : Collections.list(loader.getResources("assets/" + namespace + "/lang/en_us.json"))) {
					try (var reader = new InputStreamReader(file.openStream(), StandardCharsets.UTF_8)) {
						JsonParser.parseReader(reader).getAsJsonObject().entrySet().forEach(entry -> result.put(entry.getKey(), entry.getValue().getAsString()));
					}
				}
			}
		} catch (IOException error) {
			throw new UncheckedIOException(error);
		} catch (URISyntaxException error) {
			throw new IllegalStateException(error);
		}
		return result;
	}
}
