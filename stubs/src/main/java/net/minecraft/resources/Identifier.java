// Stand-in for Minecraft's Identifier: a namespace:path id with the game's character rules.
package net.minecraft.resources;

import com.mojang.serialization.Codec;

import org.jspecify.annotations.Nullable;

public final class Identifier implements Comparable<Identifier> {
	/**
	 * Decoding an invalid string throws from parse here, where Minecraft's codec returns an error
	 * result instead.
	 */
	public static final Codec<Identifier> CODEC = Codec.STRING.xmap(Identifier::parse, Identifier::toString);

	private final String namespace;
	private final String path;

	private Identifier(String namespace, String path) {
		this.namespace = namespace;
		this.path = path;
	}

	/**
	 * Invalid ids throw IllegalArgumentException here, where Minecraft throws its own id exception
	 * type.
	 */
	public static Identifier parse(String id) {
		Identifier parsed = tryParse(id);
		if (parsed == null) throw new IllegalArgumentException("Non [a-z0-9_.-] character in id: " + id);
		return parsed;
	}

	public static @Nullable Identifier tryParse(String id) {
		if (id == null) return null;
		int colon = id.indexOf(':');
		return colon < 0 ? tryBuild("minecraft", id) : tryBuild(id.substring(0, colon), id.substring(colon + 1));
	}

	public static @Nullable Identifier tryBuild(String namespace, String path) {
		return validNamespace(namespace) && validPath(path) ? new Identifier(namespace.isEmpty() ? "minecraft" : namespace, path) : null;
	}

	public static Identifier fromNamespaceAndPath(String namespace, String path) {
		Identifier id = tryBuild(namespace, path);
		if (id == null) throw new IllegalArgumentException("Non [a-z0-9_.-] character in id: " + namespace + ":" + path);
		return id;
	}

	public static Identifier withDefaultNamespace(String path) {
		return fromNamespaceAndPath("minecraft", path);
	}

	private static boolean validNamespace(String namespace) {
		return namespace.chars().allMatch(c -> c == '_' || c == '-' || c == '.' || c >= 'a' && c <= 'z' || c >= '0' && c <= '9');
	}

	private static boolean validPath(String path) {
		return path.chars().allMatch(c -> c == '_' || c == '-' || c == '.' || c == '/' || c >= 'a' && c <= 'z' || c >= '0' && c <= '9');
	}

	public String getNamespace() {
		return namespace;
	}

	public String getPath() {
		return path;
	}

	public Identifier withPath(String path) {
		return fromNamespaceAndPath(namespace, path);
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof Identifier id && namespace.equals(id.namespace) && path.equals(id.path);
	}

	@Override
	public int hashCode() {
		return 31 * namespace.hashCode() + path.hashCode();
	}

	@Override
	public int compareTo(Identifier other) {
		int result = path.compareTo(other.path);
		return result != 0 ? result : namespace.compareTo(other.namespace);
	}

	@Override
	public String toString() {
		return namespace + ":" + path;
	}
}
