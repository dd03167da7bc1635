// Stand-in for KubeJS's ScriptPack: the scripts of one folder, for one script manager.
package dev.latvian.mods.kubejs.script;

public final class ScriptPack {
	public final ScriptManager manager;
	public final ScriptPackInfo info;

	public ScriptPack(ScriptManager manager, ScriptPackInfo info) {
		this.manager = manager;
		this.info = info;
	}
}
