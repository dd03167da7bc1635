// Stand-in for KubeJS's own built-in plugin: registers the ServerEvents group.
package dev.latvian.mods.kubejs.plugin.builtin;

import dev.latvian.mods.kubejs.event.EventGroupRegistry;
import dev.latvian.mods.kubejs.plugin.KubeJSPlugin;
import dev.latvian.mods.kubejs.plugin.builtin.event.ServerEvents;

public final class BuiltinKubeJSPlugin implements KubeJSPlugin {
	@Override
	public void registerEvents(EventGroupRegistry registry) {
		registry.register(ServerEvents.GROUP);
	}
}
