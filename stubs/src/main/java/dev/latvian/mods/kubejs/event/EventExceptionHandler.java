// Stand-in for KubeJS's EventExceptionHandler: sees a listener's error; what it returns is logged.
package dev.latvian.mods.kubejs.event;

@FunctionalInterface
public interface EventExceptionHandler {
	Throwable handle(KubeEvent event, EventHandlerContainer container, Throwable error);
}
