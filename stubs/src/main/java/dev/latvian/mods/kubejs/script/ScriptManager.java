// Stand-in for KubeJS's ScriptManager: runs the server scripts of the game folder through the Rhino
// stand-in, with the plugins' bindings and event groups in scope, and logs script errors to
// kubejs/logs/server.log.
package dev.latvian.mods.kubejs.script;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import dev.latvian.mods.kubejs.KubeJSPaths;
import dev.latvian.mods.kubejs.event.EventGroup;
import dev.latvian.mods.kubejs.event.EventHandlerContainer;
import dev.latvian.mods.kubejs.util.JsonUtils;
import dev.latvian.mods.rhino.BaseFunction;
import dev.latvian.mods.rhino.Context;
import dev.latvian.mods.rhino.ContextFactory;
import dev.latvian.mods.rhino.Function;
import dev.latvian.mods.rhino.Scriptable;
import dev.latvian.mods.rhino.ScriptableObject;
import dev.latvian.mods.rhino.Undefined;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.resources.IoSupplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScriptManager {
	private static final Logger LOGGER = LoggerFactory.getLogger("KubeJS Server");

	public final ScriptType scriptType;
	public final PackResources internalDataPack = new PackResources() {
		@Override
		public String packId() {
			return "KubeJS (internal)";
		}

		@Override
		public Set<String> getNamespaces() {
			return Set.of();
		}

		@Override
		public Map<Identifier, IoSupplier<java.io.InputStream>> listResources(String path) {
			return Map.of();
		}
	};
	public final Context context;
	public final Scriptable scope;
	public final List<ScriptFile> scripts = new ArrayList<>();

	public ScriptManager(ScriptType scriptType, Map<String, Object> bindings, Collection<EventGroup> groups) {
		this.scriptType = scriptType;
		var factory = new ContextFactory();
		factory.getTypeWrappers().register(JsonObject.class, (cx, from, type) -> JsonUtils.objectOf(cx, from));
		factory.getTypeWrappers().register(JsonArray.class, (cx, from, type) -> JsonUtils.arrayOf(cx, from));
		context = factory.enter();
		scope = context.initStandardObjects();
		bindings.forEach((name, value) -> scope.put(context, name, scope,
				value instanceof Class<?> type ? context.wrapJavaClass(scope, type) : context.wrap(scope, value)));
		for (var group : groups) {
			var object = context.newObject(scope);
			group.getHandlers().forEach((name, handler) -> object.put(context, name, object,
					new BaseFunction(scope, ScriptableObject.getFunctionPrototype(scope, context)) {
						@Override
						public Object call(Context cx, Scriptable callScope, Scriptable self, Object[] args) {
							if (args.length == 0 || !(args[args.length - 1] instanceof Function listener)) {
								throw Context.reportRuntimeError(group.name + "." + name + "() expects a callback", cx);
							}
							handler.listen(new EventHandlerContainer(ScriptManager.this, listener));
							return Undefined.INSTANCE;
						}
					}));
			scope.put(context, group.name, scope, object);
		}
	}

	public void load() {
		var info = new ScriptPackInfo("server_scripts", "");
		var pack = new ScriptPack(this, info);
		if (Files.isDirectory(KubeJSPaths.SERVER_SCRIPTS)) {
			try (Stream<java.nio.file.Path> paths = Files.walk(KubeJSPaths.SERVER_SCRIPTS)) {
				for (var path : paths.filter(file -> Files.isRegularFile(file) && file.toString().endsWith(".js")).toList()) {
					var file = new ScriptFile(pack, new ScriptFileInfo(info, path,
							KubeJSPaths.SERVER_SCRIPTS.relativize(path).toString().replace('\\', '/')));
					if (file.skipLoading().isEmpty()) scripts.add(file);
				}
			} catch (IOException error) {
				throw new UncheckedIOException(error);
			}
		}
		// Scripts run in path order only here, while KubeJS also orders them by a "// priority:"
		// header line, which this stub does not read.
		scripts.sort(null);
		for (var file : scripts) {
			try {
				context.compileString(String.join("\n", file.lines), "server_scripts:" + file.info.file, 1, null).exec(context, scope);
			} catch (RuntimeException error) {
				error("Error loading server_scripts:" + file.info.file, error);
			}
		}
		LOGGER.info("Loaded {} server script(s)", scripts.size());
	}

	public void error(String message, Throwable error) {
		LOGGER.error("{}: {}", message, error.toString());
		var text = new StringWriter();
		error.printStackTrace(new PrintWriter(text));
		try {
			Files.createDirectories(KubeJSPaths.LOGS);
			Files.writeString(KubeJSPaths.LOGS.resolve("server.log"), "[ERROR] " + message + ": " + text,
					StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		} catch (IOException logError) {
			LOGGER.warn("kubejs/logs/server.log could not be written", logError);
		}
	}
}
