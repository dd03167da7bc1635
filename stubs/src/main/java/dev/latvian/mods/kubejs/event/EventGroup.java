// Stand-in for KubeJS's EventGroup: a named set of events, seen by scripts as a global object.
package dev.latvian.mods.kubejs.event;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

public final class EventGroup {
	public final String name;
	private final Map<String, EventHandler> handlers = new LinkedHashMap<>();

	private EventGroup(String name) {
		this.name = name;
	}

	public static EventGroup of(String name) {
		return new EventGroup(name);
	}

	public EventHandler server(String name, Supplier<Class<? extends KubeEvent>> eventType) {
		var handler = new EventHandler(this, name, eventType);
		handlers.put(name, handler);
		return handler;
	}

	public Map<String, EventHandler> getHandlers() {
		return handlers;
	}
}
