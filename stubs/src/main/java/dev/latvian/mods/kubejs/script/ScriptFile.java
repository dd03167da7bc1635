// Stand-in for KubeJS's ScriptFile: a script's lines, read when it is made, and whether its header
// says to skip it (a leading comment line "// ignored: true").
package dev.latvian.mods.kubejs.script;

import java.io.IOException;
import java.nio.file.Files;

public final class ScriptFile implements Comparable<ScriptFile> {
	public final ScriptPack pack;
	public final ScriptFileInfo info;
	public final String[] lines;

	public ScriptFile(ScriptPack pack, ScriptFileInfo info) throws IOException {
		this.pack = pack;
		this.info = info;
		this.lines = Files.readAllLines(info.path).toArray(new String[0]);
	}

	public String skipLoading() {
		for (var line : lines) {
			var text = line.trim();
			if (!text.startsWith("//")) break;
			if (text.substring(2).trim().replace(" ", "").equals("ignored:true")) return "ignored";
		}
		return "";
	}

	@Override
	public int compareTo(ScriptFile other) {
		return info.file.compareTo(other.info.file);
	}
}
