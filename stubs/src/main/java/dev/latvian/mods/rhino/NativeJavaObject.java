// Stand-in for the Rhino fork's NativeJavaObject: a Java object (or a class's statics) seen by scripts.
package dev.latvian.mods.rhino;

import dev.latvian.mods.rhino.type.TypeInfo;
import dev.latvian.mods.rhino.util.HideFromJS;

import java.lang.invoke.MethodType;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Members are the public methods (by name; the overload is picked per call by argument count and
 * types), public fields, and JavaBean properties (getX/isX/setX as x). @HideFromJS members are
 * left out. Other properties a script sets are kept on the wrapper.
 */
public class NativeJavaObject extends ScriptableObject {
	private static final Map<Class<?>, Members> INSTANCE = new ConcurrentHashMap<>();
	private static final Map<Class<?>, Members> STATIC = new ConcurrentHashMap<>();

	protected final Object javaObject;
	protected final TypeInfo staticType;
	private final Members members;

	public NativeJavaObject(Scriptable scope, Object javaObject, TypeInfo staticType, Context cx) {
		this.javaObject = javaObject;
		this.staticType = staticType;
		members = INSTANCE.computeIfAbsent(javaObject.getClass(), type -> Members.of(type, false));
		setParentScope(scope);
	}

	/** The static members of a class. */
	NativeJavaObject(Scriptable scope, Class<?> javaClass) {
		javaObject = javaClass;
		staticType = TypeInfo.of(javaClass);
		members = STATIC.computeIfAbsent(javaClass, type -> Members.of(type, true));
		setParentScope(scope);
	}

	public Object unwrap() {
		return javaObject;
	}

	@Override
	public String getClassName() {
		return members.statics ? "JavaClass" : "JavaObject";
	}

	@Override
	public Object get(Context cx, String name, Scriptable start) {
		var methods = members.methods.get(name);
		if (methods != null) {
			return new JavaMethod(cx, getParentScope(), javaObject, name, methods);
		}
		var getter = members.getters.get(name);
		if (getter == null) {
			return super.get(cx, name, start);
		}
		try {
			var value = getter instanceof Field field ? field.get(javaObject) : ((Method) getter).invoke(javaObject);
			var type = getter instanceof Field field ? field.getType() : ((Method) getter).getReturnType();
			return cx.javaToJS(value, getParentScope(), TypeInfo.of(type));
		} catch (ReflectiveOperationException error) {
			throw JavaMethod.failure(cx, error);
		}
	}

	@Override
	public boolean has(Context cx, String name, Scriptable start) {
		return members.methods.containsKey(name) || members.getters.containsKey(name) || super.has(cx, name, start);
	}

	@Override
	public void put(Context cx, String name, Scriptable start, Object value) {
		var setter = members.setters.get(name);
		if (setter == null) {
			super.put(cx, name, start, value);
			return;
		}
		try {
			if (setter instanceof Field field) {
				field.set(javaObject, cx.jsToJava(value, field.getType()));
			} else {
				((Method) setter).invoke(javaObject, cx.jsToJava(value, ((Method) setter).getParameterTypes()[0]));
			}
		} catch (ReflectiveOperationException error) {
			throw JavaMethod.failure(cx, error);
		}
	}

	@Override
	public Object[] getIds(Context cx) {
		var ids = new LinkedHashSet<Object>(members.methods.keySet());
		ids.addAll(members.getters.keySet());
		ids.addAll(List.of(super.getIds(cx)));
		return ids.toArray();
	}

	private record Members(boolean statics, Map<String, List<Method>> methods, Map<String, Member> getters, Map<String, Member> setters) {
		static Members of(Class<?> type, boolean statics) {
			var members = new Members(statics, new LinkedHashMap<>(), new LinkedHashMap<>(), new LinkedHashMap<>());
			for (var method : type.getMethods()) {
				if (Modifier.isStatic(method.getModifiers()) == statics && !method.isBridge() && !method.isAnnotationPresent(HideFromJS.class)
						&& (method = accessible(type, method)) != null) {
					members.methods.computeIfAbsent(method.getName(), name -> new ArrayList<>()).add(method);
				}
			}
			for (var field : type.getFields()) {
				if (Modifier.isStatic(field.getModifiers()) == statics && !field.isAnnotationPresent(HideFromJS.class) && field.trySetAccessible()) {
					members.getters.put(field.getName(), field);
					if (!Modifier.isFinal(field.getModifiers())) {
						members.setters.put(field.getName(), field);
					}
				}
			}
			for (var list : members.methods.values()) {
				for (var method : list) {
					var name = method.getName();
					var count = method.getParameterCount();
					var prefix = name.startsWith("get") && count == 0 && method.getReturnType() != void.class ? 3
							: name.startsWith("is") && count == 0 && method.getReturnType() == boolean.class ? 2
							: name.startsWith("set") && count == 1 ? 3 : 0;
					if (prefix == 0 || name.length() == prefix) {
						continue;
					}
					var property = Character.toLowerCase(name.charAt(prefix)) + name.substring(prefix + 1);
					if (!members.methods.containsKey(property)) {
						(name.startsWith("set") ? members.setters : members.getters).putIfAbsent(property, method);
					}
				}
			}
			return members;
		}

		/** The method, or the same method of a public interface when the class itself can't be reached. */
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
						// Not declared by this interface.
					}
				}
			}
			return null;
		}
	}

	/** The overloads of one method name, bound to the Java object. */
	private static final class JavaMethod extends BaseFunction {
		private final Object target;
		private final String name;
		private final List<Method> methods;

		JavaMethod(Context cx, Scriptable scope, Object target, String name, List<Method> methods) {
			super(scope, ScriptableObject.getFunctionPrototype(scope, cx));
			this.target = target;
			this.name = name;
			this.methods = methods;
		}

		@Override
		public String getClassName() {
			return name;
		}

		@Override
		public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
			return cx.run(() -> invoke(cx, args));
		}

		private Object invoke(Context cx, Object[] args) {
			Method method = null;
			var best = -1;
			for (var candidate : methods) {
				var count = candidate.getParameterCount();
				if (count != args.length && !(candidate.isVarArgs() && args.length >= count - 1)) {
					continue;
				}
				var types = candidate.getParameterTypes();
				var score = count == args.length ? 1 : 0;
				for (int i = 0; i < args.length; i++) {
					score += score(cx, args[i], i < count - 1 || !spread(candidate, args) ? types[i] : types[count - 1].getComponentType());
				}
				if (score > best) {
					best = score;
					method = candidate;
				}
			}
			if (method == null) {
				throw Context.reportRuntimeError("No method " + name + " takes " + args.length + " argument(s)", cx);
			}
			var types = method.getParameterTypes();
			var values = new Object[types.length];
			var spread = spread(method, args);
			for (int i = 0; i < types.length; i++) {
				if (spread && i == types.length - 1) {
					var rest = new Object[Math.max(args.length - i, 0)];
					System.arraycopy(args, i, rest, 0, rest.length);
					values[i] = cx.jsToJava(cx.newArray(getParentScope(), rest), types[i]);
				} else {
					values[i] = cx.jsToJava(args[i], types[i]);
				}
			}
			try {
				var result = method.invoke(target, values);
				return method.getReturnType() == void.class ? Undefined.INSTANCE : cx.javaToJS(result, getParentScope(), TypeInfo.of(method.getReturnType()));
			} catch (ReflectiveOperationException error) {
				throw failure(cx, error);
			}
		}

		/** Whether the varargs are passed one by one rather than as one array. */
		private static boolean spread(Method method, Object[] args) {
			var count = method.getParameterCount();
			return method.isVarArgs() && (args.length != count
					|| !(args[count - 1] instanceof Scriptable array && "Array".equals(array.getClassName())));
		}

		private static int score(Context cx, Object arg, Class<?> type) {
			var value = arg instanceof NativeJavaObject java ? java.unwrap() : arg == Undefined.INSTANCE ? null : arg;
			var boxed = MethodType.methodType(type).wrap().returnType();
			if (value == null) {
				return type.isPrimitive() ? 0 : 2;
			} else if (boxed.isInstance(value)) {
				return type == Object.class ? 1 : 3;
			} else if (cx.getFactory().getTypeWrappers().get(type) != null) {
				return 2;
			} else if (value instanceof Number) {
				return Number.class.isAssignableFrom(boxed) ? 3 : 0;
			} else if (value instanceof CharSequence) {
				return boxed == String.class || boxed == CharSequence.class ? 3 : 0;
			} else if (value instanceof Function) {
				return type.isInterface() ? 3 : 0;
			} else if (value instanceof Scriptable) {
				return type.isArray() || type.isInterface() ? 1 : 0;
			}
			return boxed == String.class ? 1 : 0;
		}

		/** A Java exception from the call as a WrappedException at the running script line; Errors pass. */
		static RuntimeException failure(Context cx, ReflectiveOperationException error) {
			if (!(error instanceof InvocationTargetException invocation)) {
				return Context.reportRuntimeError("Cannot call Java member: " + error, cx);
			}
			var cause = invocation.getCause();
			if (cause instanceof Error fatal) {
				throw fatal;
			} else if (cause instanceof RhinoException rhino) {
				return rhino;
			} else if (cause instanceof org.mozilla.javascript.RhinoException moz) {
				return Bridge.error(moz);
			}
			var line = new int[1];
			var source = Context.getSourcePositionFromStack(cx, line);
			return new WrappedException(cause, source, line[0]);
		}
	}
}
