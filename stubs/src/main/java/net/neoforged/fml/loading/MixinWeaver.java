// Stand-in for the Mixin weaving that FML's launcher applies: the stand-in target methods call the
// handlers of the mixin classes that the mods' mixin configs list, by their @WrapMethod/@Inject
// annotations, with a real Operation or CallbackInfo, so the config decides as in the game.
package net.neoforged.fml.loading;

import com.google.gson.JsonParser;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

public final class MixinWeaver {
	private static final Pattern CONFIG = Pattern.compile("^\\s*config\\s*=\\s*\"([^\"]+)\"", Pattern.MULTILINE);
	private static List<Class<?>> mixins;

	private MixinWeaver() {
	}

	public static synchronized List<Class<?>> mixins() {
		if (mixins != null) return mixins;
		var result = new ArrayList<Class<?>>();
		try {
			var loader = Thread.currentThread().getContextClassLoader();
			for (var toml : Collections.list(loader.getResources("META-INF/neoforge.mods.toml"))) {
				var matcher = CONFIG.matcher(new String(toml.openStream().readAllBytes(), StandardCharsets.UTF_8));
				while (matcher.find()) {
					try (var reader = new InputStreamReader(loader.getResourceAsStream(matcher.group(1)), StandardCharsets.UTF_8)) {
						var config = JsonParser.parseReader(reader).getAsJsonObject();
						// The client list is applied on every run, while Mixin applies it only in
						// a client environment.
						for (var list : new String[] {"mixins", "client"}) {
							if (!config.has(list)) continue;
							for (var name : config.getAsJsonArray(list)) {
								// Mixin classes are loaded and initialized as ordinary classes
								// here, which Mixin itself forbids.
								result.add(Class.forName(config.get("package").getAsString() + "." + name.getAsString(), true, loader));
							}
						}
					}
				}
			}
		} catch (Exception error) {
			throw new IllegalStateException("Mixin configs could not be read", error);
		}
		mixins = List.copyOf(result);
		return mixins;
	}

	@SuppressWarnings("unchecked")
	public static <R> R wrap(Class<?> target, String method, Operation<R> original, Object... args) {
		Operation<R> operation = original;
		for (var handler : handlers(target, method, WrapMethod.class)) {
			Operation<R> inner = operation;
			operation = callArgs -> (R) invoke(handler, append(callArgs, inner));
		}
		return operation.call(args);
	}

	public static void inject(Class<?> target, String method, CallbackInfo callback, Object... args) {
		for (var handler : handlers(target, method, Inject.class)) {
			// Handlers run wherever the stub target calls this, whatever their @At says.
			invoke(handler, append(args, callback));
			if (callback.isCancelled()) return;
		}
	}

	private static List<Method> handlers(Class<?> target, String method, Class<? extends java.lang.annotation.Annotation> kind) {
		var result = new ArrayList<Method>();
		for (var mixin : mixins()) {
			if (!targets(mixin).contains(Type.getType(target))) continue;
			for (var handler : mixin.getDeclaredMethods()) {
				var selectors = handler.isAnnotationPresent(WrapMethod.class) && kind == WrapMethod.class ? handler.getAnnotation(WrapMethod.class).method()
						: handler.isAnnotationPresent(Inject.class) && kind == Inject.class ? handler.getAnnotation(Inject.class).method() : new String[0];
				for (var selector : selectors) {
					// A bare name matches any descriptor; Mixin's owner, wildcard and regex
					// selectors are not supported.
					if (selector.equals(method) || selector.indexOf('(') < 0 && method.startsWith(selector + "(")) result.add(handler);
				}
			}
		}
		return result;
	}

	private static List<?> targets(Class<?> mixin) {
		var node = new ClassNode();
		try (var in = mixin.getClassLoader().getResourceAsStream(Type.getInternalName(mixin) + ".class")) {
			new ClassReader(in).accept(node, ClassReader.SKIP_CODE);
		} catch (IOException error) {
			throw new UncheckedIOException(error);
		}
		for (var annotation : node.invisibleAnnotations == null ? List.<AnnotationNode>of() : node.invisibleAnnotations) {
			// Only the value classes count; targets named as strings in @Mixin's targets attribute
			// are missed.
			if (annotation.desc.equals(Type.getDescriptor(Mixin.class))) return (List<?>) annotation.values.get(annotation.values.indexOf("value") + 1);
		}
		return List.of();
	}

	private static Object[] append(Object[] args, Object last) {
		var result = Arrays.copyOf(args, args.length + 1);
		result[args.length] = last;
		return result;
	}

	private static Object invoke(Method handler, Object[] args) {
		try {
			handler.setAccessible(true);
			// A non-static handler runs on a fresh instance of a generated mixin subclass, not on
			// the target object as woven Mixin code does.
			return handler.invoke(Modifier.isStatic(handler.getModifiers()) ? null : instance(handler.getDeclaringClass()), args);
		} catch (InvocationTargetException error) {
			if (error.getCause() instanceof RuntimeException runtime) throw runtime;
			if (error.getCause() instanceof Error fatal) throw fatal;
			throw new IllegalStateException(error.getCause());
		} catch (ReflectiveOperationException error) {
			throw new IllegalStateException("Mixin handler " + handler + " could not be called", error);
		}
	}

	private static Object instance(Class<?> mixin) throws ReflectiveOperationException {
		var superName = Type.getInternalName(mixin);
		var writer = new ClassWriter(0);
		writer.visit(Opcodes.V17, Opcodes.ACC_PUBLIC | Opcodes.ACC_FINAL, superName + "$Woven", null, superName, null);
		var constructor = writer.visitMethod(Opcodes.ACC_PUBLIC, "<init>", "()V", null, null);
		constructor.visitCode();
		constructor.visitVarInsn(Opcodes.ALOAD, 0);
		constructor.visitMethodInsn(Opcodes.INVOKESPECIAL, superName, "<init>", "()V", false);
		constructor.visitInsn(Opcodes.RETURN);
		constructor.visitMaxs(1, 1);
		constructor.visitEnd();
		writer.visitEnd();
		Class<?> woven;
		try {
			woven = Class.forName(mixin.getName() + "$Woven", true, mixin.getClassLoader());
		} catch (ClassNotFoundException absent) {
			woven = MethodHandles.privateLookupIn(mixin, MethodHandles.lookup()).defineClass(writer.toByteArray());
		}
		return woven.getDeclaredConstructor().newInstance();
	}
}
