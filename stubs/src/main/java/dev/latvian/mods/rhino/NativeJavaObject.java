// Stand-in for the Rhino fork's NativeJavaObject: a Java object (or a class's statics) seen by scripts.
package dev.latvian.mods.rhino;

import dev.latvian.mods.rhino.type.TypeInfo;
import dev.latvian.mods.rhino.util.HideFromJS;

import java.lang.invoke.MethodType;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NativeJavaObject extends ScriptableObject {
	private static final Map<Class<?>, Members> MEMBERS = new ConcurrentHashMap<>();
	private static final Map<Class<?>, Members> STATICS = new ConcurrentHashMap<>();

	protected final Object javaObject;
	protected final TypeInfo staticType;
	private final Members members;

	public NativeJavaObject(Scriptable scope, Object javaObject, TypeInfo staticType, Context cx) {
		this(scope, javaObject, staticType, MEMBERS.computeIfAbsent(javaObject.getClass(), type -> new Members(type, false)));
	}

	NativeJavaObject(Scriptable scope, Class<?> javaClass) {
		this(scope, javaClass, TypeInfo.of(javaClass), STATICS.computeIfAbsent(javaClass, type -> new Members(type, true)));
	}

	private NativeJavaObject(Scriptable scope, Object javaObject, TypeInfo staticType, Members members) {
		this.javaObject = javaObject;
		this.staticType = staticType;
		this.members = members;
		setParentScope(scope);
	}

	public Object unwrap() {
		return javaObject;
	}

	@Override
	public String getClassName() {
		return "JavaObject";
	}

	@Override
	public String toString() {
		return String.valueOf(javaObject);
	}

	@Override
	public Object get(Context cx, String name, Scriptable start) {
		var methods = members.methods.get(name);
		var getter = members.getters.get(name);
		if (methods != null) {
			return new JavaMethod(cx, getParentScope(), javaObject, methods);
		} else if (getter == null) {
			return super.get(cx, name, start);
		}
		try {
			var value = getter instanceof Field field ? field.get(javaObject) : ((Method) getter).invoke(javaObject);
			return cx.javaToJS(value, getParentScope(), TypeInfo.of(getter instanceof Field field ? field.getType() : ((Method) getter).getReturnType()));
		} catch (ReflectiveOperationException error) {
			throw failure(cx, error);
		}
	}

	@Override
	public boolean has(Context cx, String name, Scriptable start) {
		return members.methods.containsKey(name) || members.getters.containsKey(name) || super.has(cx, name, start);
	}

	static RuntimeException failure(Context cx, ReflectiveOperationException error) {
		var cause = error instanceof InvocationTargetException invocation ? invocation.getCause() : null;
		if (cause == null) {
			return Context.reportRuntimeError("Cannot use Java member: " + error, cx);
		} else if (cause instanceof Error fatal) {
			throw fatal;
		} else if (cause instanceof RhinoException rhino) {
			return rhino;
		}
		var line = new int[1];
		var source = Context.getSourcePositionFromStack(cx, line);
		return new WrappedException(cause, source, line[0]);
	}

	private static final class Members {
		final Map<String, List<Method>> methods = new LinkedHashMap<>();
		final Map<String, Object> getters = new LinkedHashMap<>();

		Members(Class<?> type, boolean statics) {
			for (var method : type.getMethods()) {
				if (Modifier.isStatic(method.getModifiers()) == statics && !method.isBridge() && !method.isAnnotationPresent(HideFromJS.class)
						&& (method = accessible(type, method)) != null) {
					methods.computeIfAbsent(method.getName(), name -> new ArrayList<>()).add(method);
				}
			}
			for (var field : type.getFields()) {
				if (Modifier.isStatic(field.getModifiers()) == statics && !field.isAnnotationPresent(HideFromJS.class) && field.trySetAccessible()) {
					getters.put(field.getName(), field);
				}
			}
			for (var list : List.copyOf(methods.values())) {
				for (var method : list) {
					var name = method.getName();
					var prefix = method.getParameterCount() > 0 ? 0 : name.startsWith("is") && method.getReturnType() == boolean.class ? 2
							: name.startsWith("get") && method.getReturnType() != void.class ? 3 : 0;
					var property = prefix == 0 || name.length() == prefix ? null : Character.toLowerCase(name.charAt(prefix)) + name.substring(prefix + 1);
					if (property != null && !methods.containsKey(property)) {
						getters.putIfAbsent(property, method);
					}
				}
			}
		}

		private static Method accessible(Class<?> type, Method method) {
			if (method.trySetAccessible()) {
				return method;
			}
			for (var c = type; c != null; c = c.getSuperclass()) {
				for (var face : c.getInterfaces()) {
					try {
						var found = face.getMethod(method.getName(), method.getParameterTypes());
						if (found.trySetAccessible()) {
							return found;
						}
					} catch (NoSuchMethodException ignored) {
					}
				}
			}
			return null;
		}
	}

	private static final class JavaMethod extends BaseFunction {
		private final Object target;
		private final List<Method> methods;

		JavaMethod(Context cx, Scriptable scope, Object target, List<Method> methods) {
			super(scope, ScriptableObject.getFunctionPrototype(scope, cx));
			this.target = target;
			this.methods = methods;
		}

		@Override
		public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
			return cx.run(() -> {
				Method method = null;
				var best = -1;
				// The highest score wins and a tie keeps the earlier method, with no ambiguity
				// error, whereas Rhino reports ambiguous overloads.
				for (var candidate : methods) {
					var score = score(cx, candidate, args);
					if (score > best) {
						best = score;
						method = candidate;
					}
				}
				if (method == null) {
					throw Context.reportRuntimeError("No method " + methods.get(0).getName() + " takes " + args.length + " argument(s)", cx);
				}
				var types = method.getParameterTypes();
				var values = new Object[types.length];
				for (int i = 0; i < types.length; i++) {
					values[i] = cx.jsToJava(args[i], types[i]);
				}
				try {
					var result = method.invoke(target, values);
					return method.getReturnType() == void.class ? Undefined.INSTANCE : cx.javaToJS(result, getParentScope(), TypeInfo.of(method.getReturnType()));
				} catch (ReflectiveOperationException error) {
					throw failure(cx, error);
				}
			});
		}

		private static int score(Context cx, Method method, Object[] args) {
			var types = method.getParameterTypes();
			// Only an exact argument count can match, so a varargs method cannot take spread
			// arguments in this stub, unlike Rhino.
			if (args.length != types.length) {
				return -1;
			}
			var score = 0;
			for (int i = 0; i < args.length; i++) {
				var type = types[i];
				var boxed = MethodType.methodType(type).wrap().returnType();
				var value = args[i] instanceof NativeJavaObject java ? java.unwrap() : args[i];
				if (value == null || value == Undefined.INSTANCE) {
					score += type.isPrimitive() ? 0 : 2;
				} else if (boxed.isInstance(value)) {
					score += type == Object.class ? 1 : 3;
				} else if (value instanceof Number ? Number.class.isAssignableFrom(boxed) : value instanceof String ? boxed == CharSequence.class
						: value instanceof Function && type.isInterface()) {
					score += 3;
				} else if (cx.getFactory().getTypeWrappers().get(type) != null) {
					score += 2;
				}
			}
			return score;
		}
	}
}
