// Stand-in for the Rhino fork's Context: a working replacement that hands on to Mozilla Rhino.
package dev.latvian.mods.rhino;

import dev.latvian.mods.rhino.type.TypeInfo;

import java.lang.invoke.MethodType;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.function.Supplier;

public class Context {
	private final ContextFactory factory;
	private int instructionThreshold;

	public Context(ContextFactory factory) {
		this.factory = factory;
	}

	public final ContextFactory getFactory() {
		return factory;
	}

	public static Context getCurrentContext() {
		return org.mozilla.javascript.Context.getCurrentContext() instanceof Bridge.Moz moz ? moz.fork : null;
	}

	public final void setInstructionObserverThreshold(int threshold) {
		instructionThreshold = threshold;
	}

	protected void observeInstructionCount(int instructions) {
	}

	public Scriptable wrapAsJavaObject(Scriptable scope, Object javaObject, TypeInfo staticType) {
		return new NativeJavaObject(scope, javaObject, staticType, this);
	}

	/**
	 * In this stub a class is wrapped as a NativeJavaObject that holds only its static members, so
	 * scripts cannot construct it with new. Rhino wraps a class as a NativeJavaClass, which can be
	 * constructed.
	 */
	public Scriptable wrapJavaClass(Scriptable scope, Class<?> javaClass) {
		return new NativeJavaObject(scope, javaClass);
	}

	public static RhinoException reportRuntimeError(String message, Context cx) {
		var line = new int[1];
		var source = getSourcePositionFromStack(cx, line);
		return new RhinoException(message, source, line[0], null);
	}

	public static String getSourcePositionFromStack(Context cx, int[] line) {
		line[0] = 0;
		if (org.mozilla.javascript.Context.getCurrentContext() == null) {
			return null;
		}
		var position = org.mozilla.javascript.Context.reportRuntimeError("position");
		line[0] = Math.max(position.lineNumber(), 0);
		return position.sourceName();
	}

	public Scriptable initStandardObjects() {
		return run(() -> (Scriptable) Bridge.toFork(this, Bridge.moz().initStandardObjects()));
	}

	public Scriptable initSafeStandardObjects() {
		return run(() -> (Scriptable) Bridge.toFork(this, Bridge.moz().initSafeStandardObjects()));
	}

	public Scriptable newObject(Scriptable scope) {
		return run(() -> (Scriptable) Bridge.toFork(this, Bridge.moz().newObject(Bridge.scope(this, scope))));
	}

	public Script compileString(String source, String sourceName, int line, Object securityDomain) {
		var script = run(() -> Bridge.moz().compileString(source, sourceName, line, securityDomain));
		return (cx, scope) -> cx.run(() -> Bridge.toFork(cx, script.exec(Bridge.moz(), Bridge.scope(cx, scope))));
	}

	public Object evaluateString(Scriptable scope, String source, String sourceName, int line, Object securityDomain) {
		return compileString(source, sourceName, line, securityDomain).exec(this, scope);
	}

	public Object callSync(Function function, Scriptable scope, Scriptable thisObj, Object[] args) {
		return run(() -> function.call(this, scope, thisObj, args));
	}

	public Object wrap(Scriptable scope, Object value) {
		return javaToJS(value, scope, TypeInfo.OBJECT);
	}

	public Object javaToJS(Object value, Scriptable scope, TypeInfo staticType) {
		if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean
				|| value instanceof Scriptable || value == Undefined.INSTANCE) {
			return value;
		}
		if (value instanceof Character) {
			return value.toString();
		}
		if (value instanceof Class<?> type) {
			return wrapJavaClass(scope, type);
		}
		return wrapAsJavaObject(scope, value, staticType == null ? TypeInfo.OBJECT : staticType);
	}

	public Object jsToJava(Object from, Class<?> type) {
		return run(() -> convert(from, type));
	}

	private Object convert(Object from, Class<?> type) {
		var value = from instanceof NativeJavaObject java ? java.unwrap() : from == Undefined.INSTANCE ? null : from;
		if (MethodType.methodType(type).wrap().returnType().isInstance(value)) {
			return value;
		}
		var wrapper = factory.getTypeWrappers().get(type);
		if (wrapper != null) {
			return wrapper.wrap(this, value, TypeInfo.of(type));
		} else if (value == null) {
			return type == boolean.class ? false : type.isPrimitive() ? org.mozilla.javascript.Context.jsToJava(0, type) : null;
		} else if (value instanceof Function function && type.isInterface()) {
			return proxy(function, type);
		}
		var moz = value instanceof Scriptable ? Bridge.toMoz(this, value, null) : value;
		try {
			return org.mozilla.javascript.Context.jsToJava(moz, type == CharSequence.class ? String.class : type);
		} catch (org.mozilla.javascript.EvaluatorException error) {
			throw reportRuntimeError("Cannot convert " + org.mozilla.javascript.Context.toString(moz) + " to " + type.getName(), this);
		}
	}

	private Object proxy(Function function, Class<?> type) {
		var scope = function.getParentScope();
		InvocationHandler handler = (proxy, method, args) -> {
			if (method.getDeclaringClass() == Object.class) {
				var name = method.getName();
				return name.equals("equals") ? proxy == args[0] : name.equals("hashCode") ? System.identityHashCode(proxy) : "JavaScript " + type.getName();
			}
			if (method.isDefault()) {
				return InvocationHandler.invokeDefault(proxy, method, args);
			}
			return run(() -> {
				var values = new Object[args == null ? 0 : args.length];
				for (int i = 0; i < values.length; i++) {
					values[i] = javaToJS(args[i], scope, TypeInfo.of(method.getParameterTypes()[i]));
				}
				var result = function.call(this, scope, scope, values);
				return method.getReturnType() == void.class ? null : convert(result, method.getReturnType());
			});
		};
		return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, handler);
	}

	<T> T run(Supplier<T> action) {
		var current = org.mozilla.javascript.Context.getCurrentContext();
		if (current != null && !(current instanceof Bridge.Moz)) {
			throw new IllegalStateException("Another Mozilla Rhino context is active on this thread");
		}
		var moz = current == null ? (Bridge.Moz) Bridge.FACTORY.enterContext() : (Bridge.Moz) current;
		var previous = moz.fork;
		var previousThreshold = moz.getInstructionObserverThreshold();
		moz.fork = this;
		moz.setInstructionObserverThreshold(instructionThreshold);
		try {
			return action.get();
		} catch (org.mozilla.javascript.RhinoException error) {
			throw Bridge.error(error);
		} finally {
			moz.fork = previous;
			moz.setInstructionObserverThreshold(previousThreshold);
			if (current == null) {
				org.mozilla.javascript.Context.exit();
			}
		}
	}
}
