// Stand-in support for the Rhino fork: the adapters that hand its types on to Mozilla Rhino and back.
package dev.latvian.mods.rhino;

import dev.latvian.mods.rhino.type.TypeInfo;

import java.util.function.Supplier;

import org.mozilla.javascript.WrapFactory;

/**
 * A fork Scriptable handed to Mozilla is seen through an Adapter; a Mozilla object handed to Java
 * code is seen through a JsObject (a JsFunction for functions). Each unwraps back to the original,
 * so nothing is wrapped twice. A fork error thrown into Mozilla travels as a Carried exception and
 * comes out unchanged.
 */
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

		Moz(Factory factory) {
			super(factory);
			setInterpretedMode(true);
			setLanguageVersion(VERSION_ECMASCRIPT);
			setWrapFactory(new Wraps());
		}

		@Override
		protected void observeInstructionCount(int instructions) {
			if (fork != null) {
				fork.observeInstructionCount(instructions);
			}
		}
	}

	/** Mozilla's own wrapping of Java values (and of Java classes in packages) goes to the fork Context. */
	static final class Wraps extends WrapFactory {
		@Override
		public Object wrap(org.mozilla.javascript.Context moz, org.mozilla.javascript.Scriptable scope, Object value, Class<?> type) {
			var cx = fork(null);
			return toMoz(cx, cx.javaToJS(value, (Scriptable) toFork(cx, scope), TypeInfo.of(type)), scope);
		}

		@Override
		public org.mozilla.javascript.Scriptable wrapNewObject(org.mozilla.javascript.Context moz, org.mozilla.javascript.Scriptable scope, Object value) {
			return value instanceof org.mozilla.javascript.Scriptable object ? object : wrapAsJavaObject(moz, scope, value, null);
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

	/** The fork Context running on this thread, else the fallback, else a plain one. */
	static Context fork(Context fallback) {
		var running = Context.getCurrentContext();
		return running != null ? running : fallback != null ? fallback : new Context(new ContextFactory());
	}

	static org.mozilla.javascript.Scriptable scope(Context cx, Scriptable scope) {
		return (org.mozilla.javascript.Scriptable) toMoz(cx, scope, null);
	}

	static Object toFork(Context cx, Object value) {
		if (value instanceof Adapter adapter) {
			return adapter.fork;
		} else if (value instanceof org.mozilla.javascript.Wrapper wrapper) {
			return wrapper.unwrap();
		} else if (value instanceof org.mozilla.javascript.Function function) {
			return new JsFunction(cx, function);
		} else if (value instanceof org.mozilla.javascript.Scriptable object) {
			return value == org.mozilla.javascript.Undefined.SCRIPTABLE_UNDEFINED ? Undefined.INSTANCE : new JsObject(cx, object);
		} else if (value instanceof CharSequence text && !(value instanceof String)) {
			return text.toString();
		}
		return value;
	}

	/** Script values pass on; other Java values are wrapped through the fork Context first. */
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
		} else if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean
				|| value instanceof org.mozilla.javascript.Scriptable || value instanceof org.mozilla.javascript.Symbol
				|| value == Undefined.INSTANCE) {
			return value;
		}
		return toMoz(cx, cx.javaToJS(value, (Scriptable) toFork(cx, scope), TypeInfo.OBJECT), scope);
	}

	private static Adapter adapt(Context cx, Scriptable object) {
		return object instanceof Function ? new FunctionAdapter(cx, object) : new Adapter(cx, object);
	}

	/** Mozilla's error as the fork's; a carried fork error comes out unchanged. */
	static RuntimeException error(org.mozilla.javascript.RhinoException error) {
		if (error instanceof Carried carried) {
			return carried.fork;
		} else if (error instanceof org.mozilla.javascript.WrappedException wrapped) {
			var cause = wrapped.getWrappedException();
			return cause instanceof RhinoException fork ? fork : new WrappedException(cause, error.sourceName(), error.lineNumber());
		}
		return new RhinoException(error.details(), error.sourceName(), error.lineNumber(), error);
	}

	/**
	 * Runs fork code called from Mozilla: fork errors travel through Mozilla as Carried, any other
	 * RuntimeException as a WrappedException at the running script line. Errors pass unchanged.
	 */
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

	/** Mozilla's view of a fork object. */
	static class Adapter implements org.mozilla.javascript.Scriptable {
		final Context cx;
		final Scriptable fork;

		Adapter(Context cx, Scriptable fork) {
			this.cx = cx;
			this.fork = fork;
		}

		Context cx() {
			return fork(cx);
		}

		Object in(Context cx, Object value) {
			return toMoz(cx, value, this);
		}

		Scriptable out(Context cx, org.mozilla.javascript.Scriptable value) {
			return value == null ? null : (Scriptable) toFork(cx, value);
		}

		@Override
		public String getClassName() {
			return fork.getClassName();
		}

		@Override
		public Object get(String name, org.mozilla.javascript.Scriptable start) {
			var cx = cx();
			return guard(cx, () -> in(cx, fork.get(cx, name, out(cx, start))));
		}

		@Override
		public Object get(int index, org.mozilla.javascript.Scriptable start) {
			var cx = cx();
			return guard(cx, () -> in(cx, fork.get(cx, index, out(cx, start))));
		}

		@Override
		public boolean has(String name, org.mozilla.javascript.Scriptable start) {
			var cx = cx();
			return guard(cx, () -> fork.has(cx, name, out(cx, start)));
		}

		@Override
		public boolean has(int index, org.mozilla.javascript.Scriptable start) {
			var cx = cx();
			return guard(cx, () -> fork.has(cx, index, out(cx, start)));
		}

		@Override
		public void put(String name, org.mozilla.javascript.Scriptable start, Object value) {
			var cx = cx();
			guard(cx, () -> {
				fork.put(cx, name, out(cx, start), toFork(cx, value));
				return null;
			});
		}

		@Override
		public void put(int index, org.mozilla.javascript.Scriptable start, Object value) {
			var cx = cx();
			guard(cx, () -> {
				fork.put(cx, index, out(cx, start), toFork(cx, value));
				return null;
			});
		}

		@Override
		public void delete(String name) {
			fork.delete(cx(), name);
		}

		@Override
		public void delete(int index) {
			fork.delete(cx(), Integer.toString(index));
		}

		@Override
		public org.mozilla.javascript.Scriptable getPrototype() {
			return fork.getPrototype() == null ? null : scope(cx(), fork.getPrototype());
		}

		@Override
		public void setPrototype(org.mozilla.javascript.Scriptable prototype) {
			fork.setPrototype(out(cx(), prototype));
		}

		@Override
		public org.mozilla.javascript.Scriptable getParentScope() {
			return fork.getParentScope() == null ? null : scope(cx(), fork.getParentScope());
		}

		@Override
		public void setParentScope(org.mozilla.javascript.Scriptable parent) {
			fork.setParentScope(out(cx(), parent));
		}

		@Override
		public Object[] getIds() {
			var cx = cx();
			return guard(cx, () -> fork.getIds(cx));
		}

		@Override
		public Object getDefaultValue(Class<?> hint) {
			if (hint == Number.class) {
				return Double.NaN;
			}
			return fork instanceof NativeJavaObject java ? String.valueOf(java.unwrap()) : "[object " + getClassName() + "]";
		}

		@Override
		public boolean hasInstance(org.mozilla.javascript.Scriptable instance) {
			return false;
		}
	}

	static final class FunctionAdapter extends Adapter implements org.mozilla.javascript.Function {
		FunctionAdapter(Context cx, Scriptable fork) {
			super(cx, fork);
		}

		@Override
		public Object call(org.mozilla.javascript.Context moz, org.mozilla.javascript.Scriptable scope, org.mozilla.javascript.Scriptable thisObj, Object[] args) {
			var cx = cx();
			return guard(cx, () -> {
				var values = new Object[args.length];
				for (int i = 0; i < args.length; i++) {
					values[i] = toFork(cx, args[i]);
				}
				return toMoz(cx, ((Function) fork).call(cx, out(cx, scope), out(cx, thisObj), values), scope);
			});
		}

		@Override
		public org.mozilla.javascript.Scriptable construct(org.mozilla.javascript.Context moz, org.mozilla.javascript.Scriptable scope, Object[] args) {
			throw org.mozilla.javascript.Context.reportRuntimeError("Java function is not a constructor");
		}

		@Override
		public Object getDefaultValue(Class<?> hint) {
			return hint == Number.class ? Double.NaN : "function " + getClassName() + "() { [native code] }";
		}
	}

	/** Java's view of a Mozilla object. */
	static class JsObject implements Scriptable {
		final Context cx;
		final org.mozilla.javascript.Scriptable moz;

		JsObject(Context cx, org.mozilla.javascript.Scriptable moz) {
			this.cx = cx;
			this.moz = moz;
		}

		Context cx(Context cx) {
			return cx != null ? cx : fork(this.cx);
		}

		org.mozilla.javascript.Scriptable start(Context cx, Scriptable start) {
			return start == null ? moz : scope(cx, start);
		}

		@Override
		public String getClassName() {
			return moz.getClassName();
		}

		@Override
		public Object get(Context cx, String name, Scriptable start) {
			var c = cx(cx);
			return c.run(() -> toFork(c, moz.get(name, start(c, start))));
		}

		@Override
		public Object get(Context cx, int index, Scriptable start) {
			var c = cx(cx);
			return c.run(() -> toFork(c, moz.get(index, start(c, start))));
		}

		@Override
		public boolean has(Context cx, String name, Scriptable start) {
			var c = cx(cx);
			return c.run(() -> moz.has(name, start(c, start)));
		}

		@Override
		public boolean has(Context cx, int index, Scriptable start) {
			var c = cx(cx);
			return c.run(() -> moz.has(index, start(c, start)));
		}

		@Override
		public void put(Context cx, String name, Scriptable start, Object value) {
			var c = cx(cx);
			c.run(() -> {
				moz.put(name, start(c, start), toMoz(c, value, moz));
				return null;
			});
		}

		@Override
		public void put(Context cx, int index, Scriptable start, Object value) {
			var c = cx(cx);
			c.run(() -> {
				moz.put(index, start(c, start), toMoz(c, value, moz));
				return null;
			});
		}

		@Override
		public void delete(Context cx, String name) {
			cx(cx).run(() -> {
				moz.delete(name);
				return null;
			});
		}

		@Override
		public Object[] getIds(Context cx) {
			return cx(cx).run(moz::getIds);
		}

		@Override
		public Scriptable getPrototype() {
			return (Scriptable) toFork(cx, moz.getPrototype());
		}

		@Override
		public void setPrototype(Scriptable prototype) {
			moz.setPrototype(scope(cx, prototype));
		}

		@Override
		public Scriptable getParentScope() {
			return (Scriptable) toFork(cx, moz.getParentScope());
		}

		@Override
		public void setParentScope(Scriptable parent) {
			moz.setParentScope(scope(cx, parent));
		}

		@Override
		public boolean equals(Object other) {
			return other instanceof JsObject object && object.moz == moz;
		}

		@Override
		public int hashCode() {
			return System.identityHashCode(moz);
		}

		@Override
		public String toString() {
			return cx(null).run(() -> org.mozilla.javascript.Context.toString(moz));
		}
	}

	static final class JsFunction extends JsObject implements Function {
		JsFunction(Context cx, org.mozilla.javascript.Function moz) {
			super(cx, moz);
		}

		@Override
		public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
			var c = cx(cx);
			return c.run(() -> {
				var values = new Object[args.length];
				for (int i = 0; i < args.length; i++) {
					values[i] = toMoz(c, args[i], moz);
				}
				var callScope = scope == null ? org.mozilla.javascript.ScriptableObject.getTopLevelScope(moz) : scope(c, scope);
				var self = thisObj == null ? callScope : scope(c, thisObj);
				return toFork(c, ((org.mozilla.javascript.Function) moz).call(moz(), callScope, self, values));
			});
		}
	}
}
