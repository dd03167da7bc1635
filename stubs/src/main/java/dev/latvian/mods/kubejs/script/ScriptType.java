// Stand-in for KubeJS's ScriptType.
package dev.latvian.mods.kubejs.script;

public enum ScriptType {
	SERVER
}
