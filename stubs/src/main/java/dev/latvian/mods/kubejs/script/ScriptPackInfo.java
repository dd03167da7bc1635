// Stand-in for KubeJS's ScriptPackInfo: a script folder's name and path prefix.
package dev.latvian.mods.kubejs.script;

public final class ScriptPackInfo {
	public final String namespace;
	public final String pathStart;

	public ScriptPackInfo(String namespace, String pathStart) {
		this.namespace = namespace;
		this.pathStart = pathStart;
	}
}
