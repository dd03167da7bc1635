/*
 * Validates research scripts by running them in a restricted Rhino context and reports problems
 * with script file and line, without applying any result. check compiles every source first, runs
 * them only if all compiled, then calls each callback registered through
 * ThaumaturgeEvents.research with one shared ResearchEventJS, and finally finishes the event and
 * validates items and category icons. Each stage runs only while no problem has been recorded. One
 * locations map is shared by the wrapped event calls and a ResearchDiagnostics trace callback, and
 * locate uses it to give validation errors a script position. An instruction and time budget stops
 * runaway scripts and reports that as one problem.
 */
package org.evteza.kubethaum.research;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import dev.latvian.mods.kubejs.util.JsonUtils;
import dev.latvian.mods.rhino.BaseFunction;
import dev.latvian.mods.rhino.Callable;
import dev.latvian.mods.rhino.Context;
import dev.latvian.mods.rhino.ContextFactory;
import dev.latvian.mods.rhino.Function;
import dev.latvian.mods.rhino.NativeJavaObject;
import dev.latvian.mods.rhino.RhinoException;
import dev.latvian.mods.rhino.Script;
import dev.latvian.mods.rhino.Scriptable;
import dev.latvian.mods.rhino.ScriptableObject;
import dev.latvian.mods.rhino.Undefined;
import dev.latvian.mods.rhino.WrappedException;
import dev.latvian.mods.rhino.type.TypeInfo;
import dev.latvian.mods.rhino.util.HideFromJS;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import net.minecraft.resources.Identifier;

public final class ResearchScriptCheck {
	public record Source(String file, String text) {
	}

	/**
	 * A line of 0 or less is left out, so Location("a.js", 0) prints as "a.js" and
	 * Location("a.js", 7) as "a.js:7".
	 */
	public record Location(String file, int line) {
		public String toString() {
			return file + (line > 0 ? ":" + line : "");
		}
	}

	public record Problem(Location location, String message) {
		@Override
		public String toString() {
			return location + ": " + message;
		}
	}

	/**
	 * skippedHandlers counts calls made through any ServerEvents member; changes stays null when
	 * any stage before finish reported a problem.
	 */
	public record Result(int files, int handlers, int skippedHandlers, List<Problem> problems, ResearchEventJS.Changes changes, Map<String, Location> locations) {
		public boolean successful() {
			return problems.isEmpty();
		}
	}

	private record Compiled(Source source, Script script) {
	}

	/**
	 * The location is where research() was called, and it is used when a failing callback yields
	 * no script line of its own.
	 */
	private record Handler(Function function, Location location) {
	}

	@FunctionalInterface
	private interface Call {
		Object call(Context context, Object[] args);
	}

	/**
	 * It extends Error rather than RuntimeException so the per-file and per-handler catch blocks
	 * in check let it pass through to the single outer catch.
	 */
	private static final class CheckAborted extends Error {
	}

	private static final class CheckContext extends Context {
		/**
		 * The two-second deadline starts when the context is built, so it spans compiling, running
		 * and validating together.
		 */
		private final long deadline = System.nanoTime() + 2_000_000_000L;
		private final Map<String, Location> locations;
		private int instructions;
		private Location lastLocation = new Location("research validation", 0);

		CheckContext(ContextFactory factory, Map<String, Location> locations) {
			super(factory);
			this.locations = locations;
			// Rhino calls observeInstructionCount roughly every 10,000 instructions, which is how
			// often the budget below gets checked.
			setInstructionObserverThreshold(10_000);
		}

		@Override
		protected void observeInstructionCount(int instructions) {
			// Saving the position before the check means an abort reports the script line that was
			// running when the limit was hit.
			lastLocation = position(this);
			this.instructions += instructions;
			if (this.instructions > 1_000_000 || System.nanoTime() > deadline) {
				throw new CheckAborted();
			}
		}

		@Override
		public Scriptable wrapAsJavaObject(Scriptable scope, Object javaObject, TypeInfo staticType) {
			var builder = javaObject instanceof ResearchEventJS || javaObject instanceof ResearchBuilder
					|| javaObject instanceof PageBuilder || javaObject instanceof CategoryBuilder;
			if (!builder && !(javaObject instanceof JsonElement)) {
				return new ScriptableObject() {
					{
						setParentScope(scope);
					}

					@Override
					public String getClassName() {
						return "UnavailableJavaObject";
					}
				};
			}
			var methods = Arrays.stream(javaObject.getClass().getMethods())
					.filter(method -> Modifier.isPublic(method.getModifiers()) && !Modifier.isStatic(method.getModifiers()))
					.filter(method -> method.getDeclaringClass() != Object.class && !method.isAnnotationPresent(HideFromJS.class))
					.filter(method -> method.getDeclaringClass().getPackageName().equals("org.evteza.kubethaum.research")
							|| method.getDeclaringClass().getPackageName().equals("com.google.gson"))
					.map(Method::getName)
					.collect(Collectors.toSet());
			return new NativeJavaObject(scope, javaObject, staticType, this) {
				@Override
				public Object get(Context context, String name, Scriptable start) {
					// Names outside the allowed set look absent, and so does any member that is
					// not callable.
					if (!methods.contains(name)) {
						return Scriptable.NOT_FOUND;
					}
					var method = super.get(context, name, start);
					if (method instanceof Callable callable) {
						// Each call is wrapped so lastLocation follows the calling script line,
						// which also feeds the abort message.
						return function(context, scope, (callContext, args) -> {
							lastLocation = position(callContext);
							// Records where each research or category was defined, for locate().
							// Reading calls record nothing. For copy, the second argument is the new
							// ID: copy("a", "b") records "Research 'b'".
							if (javaObject instanceof ResearchEventJS && args.length > 0 && args[0] instanceof CharSequence
									&& !Set.of("get", "getCategory", "exists").contains(name)) {
								var identifier = String.valueOf(args[name.equals("copy") && args.length > 1 ? 1 : 0]);
								var type = name.toLowerCase(Locale.ROOT).contains("category") ? "Category" : "Research";
								locations.put(type + " '" + identifier + "'", lastLocation);
							}
							return callable.call(callContext, scope, start, args);
						});
					}
					return Scriptable.NOT_FOUND;
				}

				@Override
				public boolean has(Context context, String name, Scriptable start) {
					return methods.contains(name);
				}

				@Override
				public Object[] getIds(Context context) {
					return methods.toArray();
				}
			};
		}

		@Override
		public Scriptable wrapJavaClass(Scriptable scope, Class<?> javaClass) {
			// Scripts cannot refer to Java classes here, so any such access ends in a script
			// error.
			throw Context.reportRuntimeError("Java classes are unavailable in research check mode", this);
		}
	}

	private ResearchScriptCheck() {
	}

	public static Result check(List<Source> sources, Map<String, JsonObject> entries, Map<String, JsonObject> categories, Predicate<Identifier> knownItem, ProgressFlags progressFlags) {
		var problems = new ArrayList<Problem>();
		var locations = new LinkedHashMap<String, Location>();
		var handlers = new ArrayList<Handler>();
		// A one-element array lets the ServerEvents lambda increment the count.
		var skipped = new int[1];
		var event = new ResearchEventJS(entries, categories, progressFlags);
		var factory = new ContextFactory() {
			@Override
			protected Context createContext() {
				return new CheckContext(this, locations);
			}
		};
		// Let scripts pass plain JS objects and arrays where JSON values are expected.
		factory.getTypeWrappers().register(JsonObject.class, (cx, from, type) -> JsonUtils.objectOf(cx, from));
		factory.getTypeWrappers().register(JsonArray.class, (cx, from, type) -> JsonUtils.arrayOf(cx, from));
		var cx = (CheckContext) factory.enter();
		var scope = cx.initSafeStandardObjects();

		var events = cx.newObject(scope);
		events.put(cx, "research", events, function(cx, scope, (context, args) -> {
			// Only one function argument is accepted, and it is stored rather than run, so
			// callbacks run after every file has executed.
			if (args.length != 1 || !(args[0] instanceof Function callback)) {
				throw Context.reportRuntimeError("research() expects one callback", context);
			}
			handlers.add(new Handler(callback, position(context)));
			return Undefined.INSTANCE;
		}));
		scope.put(cx, "ThaumaturgeEvents", scope, events);

		// Every property of ServerEvents returns a function that only counts the call, so server
		// handlers register nothing and are never run.
		scope.put(cx, "ServerEvents", scope, new ScriptableObject() {
			{
				setParentScope(scope);
			}

			@Override
			public String getClassName() {
				return "UncheckedServerEvents";
			}

			@Override
			public Object get(Context context, String name, Scriptable start) {
				return function(context, scope, (c, args) -> {
					skipped[0]++;
					return Undefined.INSTANCE;
				});
			}
		});
		var console = cx.newObject(scope);
		for (var name : List.of("info", "log", "warn", "error", "debug")) {
			// Console output is discarded during a check.
			console.put(cx, name, console, function(cx, scope, (context, args) -> Undefined.INSTANCE));
		}
		scope.put(cx, "console", scope, console);

		var compiled = new ArrayList<Compiled>();
		ResearchEventJS.Changes changes = null;
		try {
			for (var source : sources) {
				try {
					// Every file is compiled before any runs, so all syntax errors show up
					// together; line numbering starts at 1.
					compiled.add(new Compiled(source, cx.compileString(source.text(), source.file(), 1, null)));
				} catch (RuntimeException error) {
					problems.add(problem(error, new Location(source.file(), 0)));
				}
			}
			// One compile error stops all execution, and one execution error stops the callbacks
			// from running.
			if (problems.isEmpty()) {
				for (var file : compiled) {
					try {
						file.script().exec(cx, scope);
					} catch (RuntimeException error) {
						problems.add(problem(error, new Location(file.source().file(), 0)));
					}
				}
			}
			if (problems.isEmpty()) {
				// For each context string the builders mark, the current script position is stored
				// when a script line is known. For example, a mark like "Research 'a', field
				// 'obtain[0].items'" maps to the line of that obtain call.
				ResearchDiagnostics.trace(context -> {
					var location = position(cx);
					if (location.line() > 0) {
						locations.put(context, location);
					}
				});
				for (var handler : handlers) {
					try {
						// All callbacks get the same event, so later handlers see earlier changes;
						// a failing handler does not stop the others.
						cx.callSync(handler.function(), scope, scope, new Object[] {cx.wrap(scope, event)});
					} catch (RuntimeException error) {
						problems.add(problem(error, handler.location()));
					}
				}
				if (problems.isEmpty()) {
					try {
						changes = event.finish();
						ResearchValidator.validateItems(changes.entries(), knownItem);
						ResearchValidator.validateCategoryIcons(changes.categories(), knownItem);
					} catch (RuntimeException error) {
						// Finish and validation errors carry no script line, so the position is
						// looked up from the message text.
						problems.add(problem(error, locate(error.getMessage(), locations)));
					}
				}
			}
		} catch (CheckAborted error) {
			problems.add(new Problem(cx.lastLocation, "Check stopped: execution limit exceeded (possible infinite loop)."));
		} finally {
			// Clearing the trace in finally keeps this callback and its locations map from staying
			// registered after the check ends.
			ResearchDiagnostics.trace(null);
		}
		// Immutable copies are returned, so the caller cannot change the lists and maps used
		// during the check.
		return new Result(sources.size(), handlers.size(), skipped[0], List.copyOf(problems), changes, Map.copyOf(locations));
	}

	/**
	 * Picks a location recorded for the research or category that the message starts with, such
	 * as "Research 'x'". Among those, a key that starts the message, or whose field name appears
	 * in it, scores its length, and the longest such key wins. Otherwise the first key that
	 * matches is kept. With no match, the generic validation location is returned.
	 */
	static Location locate(String message, Map<String, Location> locations) {
		var location = new Location("research validation", 0);
		var rank = -1;
		for (var entry : locations.entrySet()) {
			var name = entry.getKey();
			var first = name.indexOf("'");
			var last = first < 0 ? -1 : name.indexOf("'", first + 1);
			// The key's prefix up to and including its second quote, such as "Research 'a'", must
			// begin the message; keys without two quotes are skipped.
			if (last <= first || !message.startsWith(name.substring(0, last + 1))) {
				continue;
			}
			var field = name.contains("field '")
					? name.substring(name.indexOf("field '") + "field '".length()).replace("'", "")
					: "";
			// With keys "Research 'a'" and "Research 'a', field 'obtain[0].items'", the message
			// "Research 'a': obtain[0].items is unknown" scores 0 on the first key. The second
			// key's field obtain[0].items appears in the message, so it scores its length and
			// wins. A later score of 0 never replaces an earlier 0.
			var specific = message.startsWith(name) || (!field.isEmpty() && message.contains(field));
			var score = specific ? name.length() : 0;
			if (score > rank) {
				rank = score;
				location = entry.getValue();
			}
		}
		return location;
	}

	private static Problem problem(Throwable error, Location fallback) {
		RhinoException rhino = null;
		// The walk goes all the way down the cause chain, so the deepest Rhino exception with a
		// real line wins.
		for (var cause = error; cause != null; cause = cause.getCause()) {
			if (cause instanceof RhinoException candidate && candidate.lineNumber() > 0) {
				rhino = candidate;
			}
		}
		if (rhino != null) {
			// For a wrapped Java exception the inner message is shown, not Rhino's text around it.
			var message = rhino instanceof WrappedException wrapped ? wrapped.getWrappedException().getMessage() : rhino.details();
			return new Problem(new Location(rhino.sourceName(), rhino.lineNumber()), message);
		}
		// The fallback is used when no exception in the chain has a line, such as errors from
		// finish or validation.
		return new Problem(fallback, error.getMessage() == null ? error.toString() : error.getMessage());
	}

	private static Location position(Context cx) {
		var line = new int[1];
		// With no script frame on the stack, the name falls back to the generic label and the line
		// stays 0.
		var source = Context.getSourcePositionFromStack(cx, line);
		return new Location(source == null ? "research validation" : source, line[0]);
	}

	/**
	 * Wraps a Call as a script function; the call sees only the context and arguments, not the
	 * scope or this value it was invoked with.
	 */
	private static BaseFunction function(Context context, Scriptable scope, Call call) {
		return new BaseFunction(scope, ScriptableObject.getFunctionPrototype(scope, context)) {
			@Override
			public Object call(Context cx, Scriptable functionScope, Scriptable self, Object[] args) {
				return call.call(cx, args);
			}
		};
	}
}
