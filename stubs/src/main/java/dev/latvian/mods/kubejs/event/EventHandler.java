// Stand-in for KubeJS's EventHandler: holds the script listeners of one event and posts to them.
package dev.latvian.mods.kubejs.event;

import dev.latvian.mods.kubejs.script.ScriptType;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

public final class EventHandler {
	public final EventGroup group;
	public final String name;
	public final Supplier<Class<? extends KubeEvent>> eventType;
	private final List<EventHandlerContainer> listeners = new ArrayList<>();
	private EventExceptionHandler exceptionHandler;

	EventHandler(EventGroup group, String name, Supplier<Class<? extends KubeEvent>> eventType) {
		this.group = group;
		this.name = name;
		this.eventType = eventType;
	}

	public EventHandler exceptionHandler(EventExceptionHandler handler) {
		exceptionHandler = handler;
		return this;
	}

	public boolean hasListeners() {
		return !listeners.isEmpty();
	}

	public void listen(EventHandlerContainer listener) {
		listeners.add(listener);
	}

	public void clearListeners() {
		listeners.clear();
	}

	/**
	 * The type argument is ignored here and every listener is called, whereas KubeJS calls only
	 * the listeners registered by scripts of that type.
	 */
	public void post(ScriptType type, KubeEvent event) {
		for (var listener : List.copyOf(listeners)) {
			try {
				listener.call(event);
			} catch (RuntimeException error) {
				var logged = exceptionHandler == null ? error : exceptionHandler.handle(event, listener, error);
				if (logged != null) listener.manager().error("Error in " + group.name + "." + name, logged);
			}
		}
	}
}
