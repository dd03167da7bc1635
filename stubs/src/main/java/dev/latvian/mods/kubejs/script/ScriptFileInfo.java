// Stand-in for KubeJS's ScriptFileInfo: where a script file is and its name inside its folder.
package dev.latvian.mods.kubejs.script;

import java.nio.file.Path;

public final class ScriptFileInfo {
	public final ScriptPackInfo pack;
	public final Path path;
	public final String file;

	public ScriptFileInfo(ScriptPackInfo pack, Path path, String file) {
		this.pack = pack;
		this.path = path;
		this.file = file;
	}
}
