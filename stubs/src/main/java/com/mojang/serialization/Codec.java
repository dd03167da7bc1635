// Stand-in for DataFixerUpper's Codec: decodes and encodes values as Gson JSON, reporting errors as DataResults.
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public interface Codec<A> {
	A read(DynamicOps<?> ops, JsonElement json);

	JsonElement write(DynamicOps<?> ops, A value);

	@SuppressWarnings("unchecked")
	default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
		// Exceptions thrown while reading, including those from xmap functions, become error
		// results here, whereas DataFixerUpper's parse lets them propagate.
		try {
			return DataResult.success(read(ops, (JsonElement) input));
		} catch (RuntimeException error) {
			return DataResult.error(error.getMessage() == null ? error.toString() : error.getMessage());
		}
	}

	@SuppressWarnings("unchecked")
	default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value) {
		try {
			return DataResult.success((T) write(ops, value));
		} catch (RuntimeException error) {
			return DataResult.error(error.getMessage() == null ? error.toString() : error.getMessage());
		}
	}

	static <A> Codec<A> of(Reader<A> reader, Writer<A> writer) {
		return new Codec<>() {
			@Override
			public A read(DynamicOps<?> ops, JsonElement json) {
				return reader.read(ops, json);
			}

			@Override
			public JsonElement write(DynamicOps<?> ops, A value) {
				return writer.write(ops, value);
			}
		};
	}

	default <B> Codec<B> xmap(Function<? super A, ? extends B> to, Function<? super B, ? extends A> from) {
		return of((ops, json) -> to.apply(read(ops, json)), (ops, value) -> write(ops, from.apply(value)));
	}

	default Codec<List<A>> listOf() {
		return of((ops, json) -> {
			if (!json.isJsonArray()) throw new IllegalArgumentException("Not a list: " + json);
			var list = new ArrayList<A>();
			for (var element : json.getAsJsonArray()) list.add(read(ops, element));
			return List.copyOf(list);
		}, (ops, list) -> {
			var array = new JsonArray();
			list.forEach(value -> array.add(write(ops, value)));
			return array;
		});
	}

	Codec<String> STRING = of((ops, json) -> {
		if (!json.isJsonPrimitive() || !json.getAsJsonPrimitive().isString()) throw new IllegalArgumentException("Not a string: " + json);
		return json.getAsString();
	}, (ops, value) -> new JsonPrimitive(value));

	Codec<Integer> INT = of((ops, json) -> {
		if (!json.isJsonPrimitive() || !json.getAsJsonPrimitive().isNumber()) throw new IllegalArgumentException("Not a number: " + json);
		double number = json.getAsDouble();
		// Fractions and out-of-range numbers are refused here, while DataFixerUpper's INT takes
		// Number.intValue of them, so 1.5 reads as 1.
		if (number != Math.rint(number) || number < Integer.MIN_VALUE || number > Integer.MAX_VALUE) {
			throw new IllegalArgumentException("Not an int: " + json);
		}
		return (int) number;
	}, (ops, value) -> new JsonPrimitive(value));

	Codec<Boolean> BOOL = of((ops, json) -> {
		if (!json.isJsonPrimitive() || !json.getAsJsonPrimitive().isBoolean()) throw new IllegalArgumentException("Not a boolean: " + json);
		return json.getAsBoolean();
	}, (ops, value) -> new JsonPrimitive(value));

	@FunctionalInterface
	interface Reader<A> {
		A read(DynamicOps<?> ops, JsonElement json);
	}

	@FunctionalInterface
	interface Writer<A> {
		JsonElement write(DynamicOps<?> ops, A value);
	}
}
