// Stand-in for the Rhino fork's Context: a working replacement that hands on to Mozilla Rhino.
package dev.latvian.mods.rhino;

import dev.latvian.mods.rhino.type.TypeInfo;

import java.lang.invoke.MethodType;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.function.Supplier;

/**
 * Scripts run in Mozilla Rhino's interpreted mode, so the instruction observer fires. A Context is
 * not bound to a thread: each call that runs script code enters a Mozilla context for its own
 * duration (or joins the one already running on the thread). Errors come out as RhinoException.
 */
public class Context {
	private final ContextFactory factory;
	private int instructionThreshold;

	public Context(ContextFactory factory) {
		this.factory = factory;
	}

	public final ContextFactory getFactory() {
		return factory;
	}

	/** The Context whose script code is running on this thread, or null. */
	public static Context getCurrentContext() {
		return org.mozilla.javascript.Context.getCurrentContext() instanceof Bridge.Moz moz ? moz.fork : null;
	}

	/** 0 turns the observer off. */
	public final void setInstructionObserverThreshold(int threshold) {
		instructionThreshold = threshold;
	}

	/** Called about every threshold instructions; an Error thrown here stops the script unchanged. */
	protected void observeInstructionCount(int instructions) {
	}

	/** Every Java object that reaches a script is wrapped here. */
	public Scriptable wrapAsJavaObject(Scriptable scope, Object javaObject, TypeInfo staticType) {
		return new NativeJavaObject(scope, javaObject, staticType, this);
	}

	/** Every Java class that reaches a script is wrapped here: its public static methods and fields. */
	public Scriptable wrapJavaClass(Scriptable scope, Class<?> javaClass) {
		return new NativeJavaObject(scope, javaClass);
	}

	/** An error at the script line that is running, for the caller to throw. */
	public static RhinoException reportRuntimeError(String message, Context cx) {
		var line = new int[1];
		var source = getSourcePositionFromStack(cx, line);
		return new RhinoException(message, source, line[0], null);
	}

	/** The file of the script line that is running, with its line in line[0]; null and 0 outside scripts. */
	public static String getSourcePositionFromStack(Context cx, int[] line) {
		line[0] = 0;
		if (org.mozilla.javascript.Context.getCurrentContext() == null) {
			return null;
		}
		var position = org.mozilla.javascript.Context.reportRuntimeError("position");
		line[0] = Math.max(position.lineNumber(), 0);
		return position.sourceName();
	}

	/** Standard objects, with Java packages reachable (they go through wrapJavaClass). */
	public Scriptable initStandardObjects() {
		return run(() -> (Scriptable) Bridge.toFork(this, Bridge.moz().initStandardObjects()));
	}

	/** Standard objects without any access to Java packages or classes. */
	public Scriptable initSafeStandardObjects() {
		return run(() -> (Scriptable) Bridge.toFork(this, Bridge.moz().initSafeStandardObjects()));
	}

	public Scriptable newObject(Scriptable scope) {
		return run(() -> (Scriptable) Bridge.toFork(this, Bridge.moz().newObject(Bridge.scope(this, scope))));
	}

	public Scriptable newArray(Scriptable scope, Object[] elements) {
		return run(() -> {
			var values = new Object[elements.length];
			for (int i = 0; i < values.length; i++) {
				values[i] = Bridge.toMoz(this, elements[i], null);
			}
			return (Scriptable) Bridge.toFork(this, Bridge.moz().newArray(Bridge.scope(this, scope), values));
		});
	}

	/** A syntax error is thrown as a RhinoException with the file and line. */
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

	/** The script value for a Java value. */
	public Object wrap(Scriptable scope, Object value) {
		return javaToJS(value, scope, TypeInfo.OBJECT);
	}

	/**
	 * Strings, numbers, booleans, null, undefined and script objects stay as they are; a Class goes
	 * through wrapJavaClass and any other object through wrapAsJavaObject.
	 */
	public Object javaToJS(Object value, Scriptable scope, TypeInfo staticType) {
		if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean
				|| value instanceof Scriptable || value == Undefined.INSTANCE) {
			return value;
		}
		if (value instanceof Character) {
			return value.toString();
		}
		if (value instanceof org.mozilla.javascript.Scriptable) {
			return Bridge.toFork(this, value);
		}
		if (value instanceof Class<?> type) {
			return wrapJavaClass(scope, type);
		}
		return wrapAsJavaObject(scope, value, staticType == null ? TypeInfo.OBJECT : staticType);
	}

	/**
	 * Converts a script value for a Java parameter: a wrapped Java object is unwrapped, a type
	 * wrapper registered for the type is used, then JavaScript's conversions (numbers, strings,
	 * booleans, a function to an interface, an array to a Java array), then Mozilla Rhino's.
	 */
	public Object jsToJava(Object from, Class<?> type) {
		return run(() -> convert(from, type));
	}

	private Object convert(Object from, Class<?> type) {
		var value = from instanceof NativeJavaObject java ? java.unwrap() : from == Undefined.INSTANCE ? null : from;
		var boxed = MethodType.methodType(type).wrap().returnType();
		if (boxed.isInstance(value)) {
			return value;
		}
		var wrapper = factory.getTypeWrappers().get(type);
		if (wrapper != null) {
			return wrapper.wrap(this, value, TypeInfo.of(type));
		}
		if (value == null) {
			return type == boolean.class ? Boolean.FALSE : type == char.class ? (Object) '\0' : type.isPrimitive() ? number(0, boxed) : null;
		}
		var moz = value instanceof Scriptable ? Bridge.toMoz(this, value, null) : value;
		if (boxed == String.class || boxed == CharSequence.class) {
			return org.mozilla.javascript.Context.toString(moz);
		}
		if (Number.class.isAssignableFrom(boxed)) {
			return number(org.mozilla.javascript.Context.toNumber(moz), boxed);
		}
		if (boxed == Boolean.class) {
			return org.mozilla.javascript.Context.toBoolean(moz);
		}
		if (boxed == Character.class) {
			var text = org.mozilla.javascript.Context.toString(moz);
			return text.isEmpty() ? '\0' : text.charAt(0);
		}
		if (value instanceof Function function && type.isInterface()) {
			return proxy(function, type);
		}
		if (type.isArray() && value instanceof Scriptable array) {
			var length = (int) org.mozilla.javascript.Context.toNumber(Bridge.toMoz(this, array.get(this, "length", array), null));
			var result = Array.newInstance(type.getComponentType(), length);
			for (int i = 0; i < length; i++) {
				Array.set(result, i, convert(array.get(this, i, array), type.getComponentType()));
			}
			return result;
		}
		try {
			return org.mozilla.javascript.Context.jsToJava(moz, type);
		} catch (org.mozilla.javascript.EvaluatorException error) {
			throw reportRuntimeError("Cannot convert " + org.mozilla.javascript.Context.toString(moz) + " to " + type.getName(), this);
		}
	}

	private static Object number(double value, Class<?> boxed) {
		if (boxed == Integer.class) {
			return (int) value;
		} else if (boxed == Long.class) {
			return (long) value;
		} else if (boxed == Float.class) {
			return (float) value;
		} else if (boxed == Short.class) {
			return (short) value;
		} else if (boxed == Byte.class) {
			return (byte) value;
		}
		return value;
	}

	/** A script function as a Java interface: each call runs the function with converted arguments. */
	private Object proxy(Function function, Class<?> type) {
		var scope = function.getParentScope();
		InvocationHandler handler = (proxy, method, args) -> {
			if (method.getDeclaringClass() == Object.class) {
				return switch (method.getName()) {
					case "equals" -> proxy == args[0];
					case "hashCode" -> System.identityHashCode(proxy);
					default -> "JavaScript " + type.getName();
				};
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

	/**
	 * Runs the action with this Context current in Mozilla Rhino, turning Mozilla's errors into
	 * RhinoException.
	 */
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
