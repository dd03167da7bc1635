// Stand-in for KubeJS's EventHandlerContainer: one script listener of an event.
package dev.latvian.mods.kubejs.event;

import dev.latvian.mods.kubejs.script.ScriptManager;
import dev.latvian.mods.rhino.Function;

public record EventHandlerContainer(ScriptManager manager, Function function) {
	public void call(KubeEvent event) {
		var cx = manager.context;
		cx.callSync(function, manager.scope, manager.scope, new Object[] {cx.wrap(manager.scope, event)});
	}
}
