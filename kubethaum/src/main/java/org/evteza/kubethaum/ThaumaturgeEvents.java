/*
 * Defines the ThaumaturgeEvents script group with one server-side research event.
 */
package org.evteza.kubethaum;

import dev.latvian.mods.kubejs.event.EventGroup;
import dev.latvian.mods.kubejs.event.EventHandler;

import org.evteza.kubethaum.research.ResearchEventJS;

public final class ThaumaturgeEvents {
	public static final EventGroup GROUP = EventGroup.of("ThaumaturgeEvents");
	/**
	 * When a script handler throws, the error is recorded on the event through scriptFailed and
	 * then returned to KubeJS unchanged.
	 */
	public static final EventHandler RESEARCH = GROUP.server("research", () -> ResearchEventJS.class)
					.exceptionHandler((event, handler, error) -> {
						((ResearchEventJS) event).scriptFailed(error);
						return error;
					});

	private ThaumaturgeEvents() {
	}
}
