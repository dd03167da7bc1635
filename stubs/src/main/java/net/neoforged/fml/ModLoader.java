// Stand-in for FML's mod loading: scans each mod (a class-path root holding META-INF/neoforge.mods.toml),
// constructs its @Mod classes and registers its @EventBusSubscriber classes on the game event bus.
package net.neoforged.fml;

import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;

public final class ModLoader {
	private ModLoader() {
	}

	public static List<Object> loadMods() throws Exception {
		var loader = Thread.currentThread().getContextClassLoader();
		var mods = new ArrayList<Object>();
		for (URL toml : Collections.list(loader.getResources("META-INF/neoforge.mods.toml"))) {
			for (var name : classNames(toml)) {
				var type = Class.forName(name, false, loader);
				if (type.isAnnotationPresent(Mod.class)) {
					// Only a no-argument constructor is used, where FML can also pass a
					// constructor the mod's event bus, container and dist.
					var constructor = type.getDeclaredConstructor();
					constructor.setAccessible(true);
					mods.add(constructor.newInstance());
				}
				// Every subscriber goes on the game bus; FML skips one whose dist list excludes
				// the running side.
				if (type.isAnnotationPresent(EventBusSubscriber.class)) NeoForge.EVENT_BUS.register(type);
			}
		}
		return mods;
	}

	private static List<String> classNames(URL toml) throws Exception {
		var names = new ArrayList<String>();
		if (toml.getProtocol().equals("jar")) {
			((JarURLConnection) toml.openConnection()).getJarFile().stream().map(entry -> entry.getName())
					.filter(ModLoader::isClass).forEach(entry -> names.add(className(entry)));
		} else {
			var root = Path.of(toml.toURI()).getParent().getParent();
			try (var files = Files.walk(root)) {
				files.map(file -> root.relativize(file).toString().replace('\\', '/')).filter(ModLoader::isClass)
						.forEach(entry -> names.add(className(entry)));
			} catch (IOException error) {
				throw error;
			}
		}
		return names;
	}

	private static boolean isClass(String entry) {
		return entry.endsWith(".class") && !entry.contains("$") && !entry.endsWith("module-info.class");
	}

	private static String className(String entry) {
		return entry.substring(0, entry.length() - 6).replace('/', '.');
	}
}
