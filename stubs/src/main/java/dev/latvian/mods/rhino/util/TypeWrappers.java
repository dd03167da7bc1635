// Stand-in for the Rhino fork's TypeWrappers: converters from script values to Java parameter types.
package dev.latvian.mods.rhino.util;

import dev.latvian.mods.rhino.Context;
import dev.latvian.mods.rhino.type.TypeInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class TypeWrappers {
	private final Map<Class<?>, TypeWrapperFactory<?>> wrappers = new ConcurrentHashMap<>();

	public <T> void register(Class<T> target, TypeWrapperFactory<T> factory) {
		wrappers.put(target, factory);
	}

	public TypeWrapperFactory<?> get(Class<?> target) {
		return wrappers.get(target);
	}

	@FunctionalInterface
	public interface TypeWrapperFactory<T> {
		T wrap(Context cx, Object from, TypeInfo target);
	}
}
