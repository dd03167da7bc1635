// Stand-in for KubeJS's ScriptManagerHolderKJS: a resource manager that carries the server script manager.
package dev.latvian.mods.kubejs.core;

import dev.latvian.mods.kubejs.script.ScriptManager;

public interface ScriptManagerHolderKJS {
	ScriptManager kjs$getScriptManager();
}
