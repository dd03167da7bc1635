// Stand-in support for the Rhino fork: the adapters that hand its types on to Mozilla Rhino and back.
package dev.latvian.mods.rhino;

import dev.latvian.mods.rhino.type.TypeInfo;

import java.util.function.Supplier;

import org.mozilla.javascript.WrapFactory;

final class Bridge {
	static final Factory FACTORY = new Factory();

	private Bridge() {
	}

	static final class Factory extends org.mozilla.javascript.ContextFactory {
		@Override
		protected org.mozilla.javascript.Context makeContext() {
			return new Moz(this);
		}
	}

	static final class Moz extends org.mozilla.javascript.Context {
		Context fork;
		private Error stopped;

		Moz(Factory factory) {
			super(factory);
			setInterpretedMode(true);
			setLanguageVersion(VERSION_ECMASCRIPT);
			setWrapFactory(new Wraps());
		}

		@Override
		protected void observeInstructionCount(int instructions) {
			if (fork != null && stopped == null) {
				try {
					fork.observeInstructionCount(instructions);
				} catch (Error error) {
					stopped = error;
					throw error;
				}
			}
		}
	}

	static final class Wraps extends WrapFactory {
		@Override
		public Object wrap(org.mozilla.javascript.Context moz, org.mozilla.javascript.Scriptable scope, Object value, Class<?> type) {
			var cx = fork(null);
			return toMoz(cx, cx.javaToJS(toFork(cx, value), (Scriptable) toFork(cx, scope), TypeInfo.of(type)), scope);
		}

		@Override
		public org.mozilla.javascript.Scriptable wrapAsJavaObject(org.mozilla.javascript.Context moz, org.mozilla.javascript.Scriptable scope, Object value, Class<?> type) {
			var cx = fork(null);
			return scope(cx, cx.wrapAsJavaObject((Scriptable) toFork(cx, scope), value, TypeInfo.of(type)));
		}

		@Override
		public org.mozilla.javascript.Scriptable wrapJavaClass(org.mozilla.javascript.Context moz, org.mozilla.javascript.Scriptable scope, Class<?> type) {
			var cx = fork(null);
			return guard(cx, () -> scope(cx, cx.wrapJavaClass((Scriptable) toFork(cx, scope), type)));
		}
	}

	static org.mozilla.javascript.Context moz() {
		return org.mozilla.javascript.Context.getCurrentContext();
	}

	static Context fork(Context fallback) {
		var running = Context.getCurrentContext();
		return running != null ? running : fallback;
	}

	static org.mozilla.javascript.Scriptable scope(Context cx, Scriptable scope) {
		return (org.mozilla.javascript.Scriptable) toMoz(cx, scope, null);
	}

	static Object toFork(Context cx, Object value) {
		if (value instanceof Adapter adapter) {
			return adapter.fork;
		} else if (value instanceof org.mozilla.javascript.Wrapper wrapper) {
			return wrapper.unwrap();
		} else if (value == org.mozilla.javascript.Undefined.instance || value == org.mozilla.javascript.Undefined.SCRIPTABLE_UNDEFINED) {
			return Undefined.INSTANCE;
		} else if (value instanceof org.mozilla.javascript.Function function) {
			return new JsFunction(cx, function);
		} else if (value instanceof org.mozilla.javascript.Scriptable object) {
			return new JsObject(cx, object);
		}
		return value instanceof CharSequence text ? text.toString() : value;
	}

	static Object toMoz(Context cx, Object value, org.mozilla.javascript.Scriptable scope) {
		if (value instanceof JsObject object) {
			return object.moz;
		} else if (value instanceof ScriptableObject object) {
			if (object.adapter == null) {
				object.adapter = adapt(cx, object);
			}
			return object.adapter;
		} else if (value instanceof Scriptable object) {
			return adapt(cx, object);
		} else if (value == Undefined.INSTANCE) {
			return org.mozilla.javascript.Undefined.instance;
		} else if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean
				|| value instanceof org.mozilla.javascript.Scriptable || value instanceof org.mozilla.javascript.Symbol
				|| value == Scriptable.NOT_FOUND) {
			return value;
		}
		return toMoz(cx, cx.javaToJS(value, (Scriptable) toFork(cx, scope), TypeInfo.OBJECT), scope);
	}

	private static Adapter adapt(Context cx, Scriptable object) {
		return object instanceof Function ? new FunctionAdapter(cx, object) : new Adapter(cx, object);
	}

	static RuntimeException error(org.mozilla.javascript.RhinoException error) {
		if (error instanceof Carried carried) {
			return carried.fork;
		} else if (error instanceof org.mozilla.javascript.WrappedException wrapped) {
			var cause = wrapped.getWrappedException();
			return cause instanceof RhinoException fork ? fork : new WrappedException(cause, error.sourceName(), error.lineNumber());
		}
		return new RhinoException(error.details(), error.sourceName(), error.lineNumber(), error);
	}

	static <T> T guard(Context cx, Supplier<T> action) {
		try {
			return action.get();
		} catch (org.mozilla.javascript.RhinoException error) {
			throw error;
		} catch (RuntimeException error) {
			var line = new int[1];
			var source = Context.getSourcePositionFromStack(cx, line);
			var fork = error instanceof RhinoException rhino ? rhino : new WrappedException(error, source, line[0]);
			fork.position(source, line[0]);
			throw new Carried(fork);
		}
	}

	static final class Carried extends org.mozilla.javascript.EvaluatorException {
		final RhinoException fork;

		Carried(RhinoException fork) {
			super(fork.details(), fork.sourceName(), fork.lineNumber());
			this.fork = fork;
		}
	}

	static class Adapter implements org.mozilla.javascript.Scriptable, org.mozilla.javascript.Wrapper {
		final Context cx;
		final Scriptable fork;

		Adapter(Context cx, Scriptable fork) {
			this.cx = cx;
			this.fork = fork;
		}

		<T> T guard(java.util.function.Function<Context, T> action) {
			var cx = fork(this.cx);
			return Bridge.guard(cx, () -> action.apply(cx));
		}

		Scriptable out(Context cx, org.mozilla.javascript.Scriptable value) {
			return (Scriptable) toFork(cx, value);
		}

		@Override
		public String getClassName() {
			return fork.getClassName();
		}

		@Override
		public Object get(String name, org.mozilla.javascript.Scriptable start) {
			return guard(cx -> toMoz(cx, fork.get(cx, name, out(cx, start)), this));
		}

		@Override
		public Object get(int index, org.mozilla.javascript.Scriptable start) {
			return get(Integer.toString(index), start);
		}

		@Override
		public boolean has(String name, org.mozilla.javascript.Scriptable start) {
			return guard(cx -> fork.has(cx, name, out(cx, start)));
		}

		@Override
		public boolean has(int index, org.mozilla.javascript.Scriptable start) {
			return has(Integer.toString(index), start);
		}

		@Override
		public void put(String name, org.mozilla.javascript.Scriptable start, Object value) {
			guard(cx -> {
				fork.put(cx, name, out(cx, start), toFork(cx, value));
				return null;
			});
		}

		@Override
		public void put(int index, org.mozilla.javascript.Scriptable start, Object value) {
			put(Integer.toString(index), start, value);
		}

		@Override
		public void delete(String name) {
			fork.delete(fork(cx), name);
		}

		@Override
		public void delete(int index) {
			delete(Integer.toString(index));
		}

		@Override
		public org.mozilla.javascript.Scriptable getPrototype() {
			return scope(fork(cx), fork.getPrototype());
		}

		@Override
		public void setPrototype(org.mozilla.javascript.Scriptable prototype) {
			fork.setPrototype(out(fork(cx), prototype));
		}

		@Override
		public org.mozilla.javascript.Scriptable getParentScope() {
			return scope(fork(cx), fork.getParentScope());
		}

		@Override
		public void setParentScope(org.mozilla.javascript.Scriptable parent) {
			fork.setParentScope(out(fork(cx), parent));
		}

		@Override
		public Object[] getIds() {
			return guard(fork::getIds);
		}

		@Override
		public Object getDefaultValue(Class<?> hint) {
			// Turning one of these objects into a primitive never calls a script toString or
			// valueOf in this stub. A number hint gives NaN, a wrapped Java object gives its Java
			// text, and any other object gives "[object " plus its class name. Rhino's
			// ScriptableObject looks those methods up instead.
			return hint == Number.class ? (Object) Double.NaN : fork instanceof NativeJavaObject ? fork.toString() : "[object " + getClassName() + "]";
		}

		@Override
		public boolean hasInstance(org.mozilla.javascript.Scriptable instance) {
			// instanceof against any Java-side object is always false in this stub, while Rhino's
			// BaseFunction walks the prototype chain.
			return false;
		}

		@Override
		public Object unwrap() {
			return fork instanceof NativeJavaObject java ? java.unwrap() : fork;
		}
	}

	static final class FunctionAdapter extends Adapter implements org.mozilla.javascript.Function {
		FunctionAdapter(Context cx, Scriptable fork) {
			super(cx, fork);
		}

		@Override
		public Object call(org.mozilla.javascript.Context moz, org.mozilla.javascript.Scriptable scope, org.mozilla.javascript.Scriptable thisObj, Object[] args) {
			return guard(cx -> {
				var values = new Object[args.length];
				for (int i = 0; i < args.length; i++) {
					values[i] = toFork(cx, args[i]);
				}
				return toMoz(cx, ((Function) fork).call(cx, out(cx, scope), out(cx, thisObj), values), scope);
			});
		}

		@Override
		public org.mozilla.javascript.Scriptable construct(org.mozilla.javascript.Context moz, org.mozilla.javascript.Scriptable scope, Object[] args) {
			// Java-side functions cannot be used with new in this stub, while Rhino's BaseFunction
			// can construct objects.
			throw org.mozilla.javascript.Context.reportRuntimeError(getClassName() + " is not a constructor");
		}
	}

	static class JsObject implements Scriptable {
		final Context cx;
		final org.mozilla.javascript.Scriptable moz;

		JsObject(Context cx, org.mozilla.javascript.Scriptable moz) {
			this.cx = cx;
			this.moz = moz;
		}

		<T> T run(Context cx, java.util.function.Function<Context, T> action) {
			var c = cx != null ? cx : fork(this.cx);
			return c.run(() -> action.apply(c));
		}

		@Override
		public String getClassName() {
			return moz.getClassName();
		}

		@Override
		public Object get(Context cx, String name, Scriptable start) {
			return run(cx, c -> toFork(c, moz.get(name, moz)));
		}

		@Override
		public Object get(Context cx, int index, Scriptable start) {
			return run(cx, c -> toFork(c, moz.get(index, moz)));
		}

		@Override
		public boolean has(Context cx, String name, Scriptable start) {
			return run(cx, c -> moz.has(name, moz));
		}

		@Override
		public void put(Context cx, String name, Scriptable start, Object value) {
			run(cx, c -> {
				moz.put(name, moz, toMoz(c, value, moz));
				return null;
			});
		}

		@Override
		public Object[] getIds(Context cx) {
			return run(cx, c -> moz.getIds());
		}

		@Override
		public Scriptable getParentScope() {
			return (Scriptable) toFork(cx, moz.getParentScope());
		}

		@Override
		public String toString() {
			return run(null, c -> org.mozilla.javascript.Context.toString(moz));
		}
	}

	static final class JsFunction extends JsObject implements Function {
		JsFunction(Context cx, org.mozilla.javascript.Function moz) {
			super(cx, moz);
		}

		@Override
		public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
			return run(cx, c -> {
				var values = new Object[args.length];
				for (int i = 0; i < args.length; i++) {
					values[i] = toMoz(c, args[i], moz);
				}
				var callScope = scope == null ? org.mozilla.javascript.ScriptableObject.getTopLevelScope(moz) : scope(c, scope);
				return toFork(c, ((org.mozilla.javascript.Function) moz).call(moz(), callScope, thisObj == null ? callScope : scope(c, thisObj), values));
			});
		}
	}
}
