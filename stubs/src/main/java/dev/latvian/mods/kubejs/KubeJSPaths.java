// Stand-in for KubeJS's KubeJSPaths: the script and log folders inside the game folder (the working directory).
package dev.latvian.mods.kubejs;

import java.nio.file.Path;

public final class KubeJSPaths {
	public static final Path DIRECTORY = Path.of("kubejs");
	public static final Path SERVER_SCRIPTS = DIRECTORY.resolve("server_scripts");
	public static final Path LOGS = DIRECTORY.resolve("logs");

	private KubeJSPaths() {
	}
}
