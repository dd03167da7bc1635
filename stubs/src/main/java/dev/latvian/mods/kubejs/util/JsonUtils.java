// Stand-in for KubeJS's JsonUtils: turns script values (and plain Java values) into Gson JSON.
package dev.latvian.mods.kubejs.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import dev.latvian.mods.rhino.Context;
import dev.latvian.mods.rhino.Function;
import dev.latvian.mods.rhino.NativeJavaObject;
import dev.latvian.mods.rhino.Scriptable;
import dev.latvian.mods.rhino.Undefined;

import java.lang.reflect.Array;
import java.util.Map;

public final class JsonUtils {
	private JsonUtils() {
	}

	public static JsonElement of(Context cx, Object from) {
		var value = from instanceof NativeJavaObject java ? java.unwrap() : from;
		if (value == null || value == Undefined.INSTANCE) {
			return JsonNull.INSTANCE;
		} else if (value instanceof JsonElement json) {
			return json;
		} else if (value instanceof Boolean bool) {
			return new JsonPrimitive(bool);
		} else if (value instanceof Number number) {
			return new JsonPrimitive(number(number));
		} else if (value instanceof Map<?, ?> map) {
			var json = new JsonObject();
			map.forEach((key, entry) -> json.add(String.valueOf(key), of(cx, entry)));
			return json;
		} else if (value instanceof Iterable<?> list) {
			var json = new JsonArray();
			list.forEach(entry -> json.add(of(cx, entry)));
			return json;
		} else if (value.getClass().isArray()) {
			var json = new JsonArray();
			for (int i = 0; i < Array.getLength(value); i++) {
				json.add(of(cx, Array.get(value, i)));
			}
			return json;
		} else if (value instanceof Scriptable object) {
			return value instanceof Function ? JsonNull.INSTANCE : "Array".equals(object.getClassName()) ? array(cx, object) : object(cx, object);
		}
		return new JsonPrimitive(value.toString());
	}

	public static JsonObject objectOf(Context cx, Object from) {
		var json = from == null ? null : of(cx, from);
		return json != null && json.isJsonObject() ? json.getAsJsonObject() : null;
	}

	public static JsonArray arrayOf(Context cx, Object from) {
		var json = from == null ? null : of(cx, from);
		return json != null && json.isJsonArray() ? json.getAsJsonArray() : null;
	}

	private static JsonArray array(Context cx, Scriptable array) {
		var json = new JsonArray();
		var length = of(cx, array.get(cx, "length", array));
		var count = length.isJsonPrimitive() ? length.getAsInt() : 0;
		for (int i = 0; i < count; i++) {
			var entry = array.get(cx, i, array);
			json.add(entry == Scriptable.NOT_FOUND ? JsonNull.INSTANCE : of(cx, entry));
		}
		return json;
	}

	private static JsonObject object(Context cx, Scriptable object) {
		var json = new JsonObject();
		for (var id : object.getIds(cx)) {
			var entry = id instanceof Integer index ? object.get(cx, index, object) : object.get(cx, String.valueOf(id), object);
			if (entry != Scriptable.NOT_FOUND && !(entry instanceof Function)) {
				json.add(String.valueOf(id), of(cx, entry));
			}
		}
		return json;
	}

	private static Number number(Number number) {
		if (number instanceof Double || number instanceof Float) {
			var value = number.doubleValue();
			if (value == Math.rint(value) && Math.abs(value) < 0x1p53) {
				return value == (int) value ? (Number) (int) value : (Number) (long) value;
			}
		}
		return number;
	}
}
