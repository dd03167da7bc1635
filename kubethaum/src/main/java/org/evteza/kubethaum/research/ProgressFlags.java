/*
 * Decides whether a research progress-flag id refers to something that exists. An id passes if it
 * is one of the fixed event flags, a key declared by a scan JSON file, or a scanned/ id whose kind
 * and target check out. of() gathers scan keys and aspect and enchantment ids from the resource
 * manager, and pairs each scanned kind with a registry or id-set lookup. EVENTS_ONLY has no scan
 * keys and no kinds, so it accepts only the event flags.
 */
package org.evteza.kubethaum.research;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;

public final class ProgressFlags {
	private static final Set<String> EVENT_FLAGS =
			Set.of(
					"thaumaturge:gotcrystals",
					"thaumaturge:gotdream",
					"thaumaturge:gotthaumonomicon",
					"thaumaturge:f_onfire",
					"thaumaturge:f_arrow",
					"thaumaturge:f_fireball",
					"thaumaturge:f_spit",
					"thaumaturge:m_deepdown",
					"thaumaturge:m_uphigh",
					"thaumaturge:m_hellandback",
					"thaumaturge:m_endoftheworld",
					"thaumaturge:m_walker",
					"thaumaturge:m_runner",
					"thaumaturge:m_jumper",
					"thaumaturge:m_swimmer");

	public static final ProgressFlags EVENTS_ONLY = new ProgressFlags(Set.of(), Map.of());
	private static final String SCAN_DIR = "thaumaturge/scan";
	private static final String ASPECT_DIR = "thaumaturge/aspect";
	private static final String SCANNED = "thaumaturge:scanned/";
	private final Set<String> scanKeys;
	private final Map<String, Predicate<String>> scannedKinds;

	public ProgressFlags(Set<String> scanKeys, Map<String, Predicate<String>> scannedKinds) {
		// Immutable copies, so later changes to the caller's collections don't affect accepts().
		this.scanKeys = Set.copyOf(scanKeys);
		this.scannedKinds = Map.copyOf(scannedKinds);
	}

	public static ProgressFlags of(ResourceManager resources) {
		var keys = new HashSet<String>();
		ResearchResources.read(resources, SCAN_DIR)
				.forEach(
						(id, scan) -> {
							// Scan files without a key field add nothing.
							if (scan.has("key")) keys.add(scan.get("key").getAsString());
						});
		var aspects = ids(resources, ASPECT_DIR);
		var enchantments = ids(resources, "enchantment");
		return new ProgressFlags(
				keys,
				Map.of(
						"item", registered(BuiltInRegistries.ITEM::containsKey),
						"entity", registered(BuiltInRegistries.ENTITY_TYPE::containsKey),
						"effect", registered(BuiltInRegistries.MOB_EFFECT::containsKey),
						"aspect", aspects::contains,
						"enchantment", enchantments::contains));
	}

	public boolean accepts(String id) {
		return EVENT_FLAGS.contains(id) || scanKeys.contains(id) || scanned(id);
	}

	private boolean scanned(String id) {
		if (!id.startsWith(SCANNED)) return false;

		// Example: thaumaturge:scanned/item/minecraft/stone splits into item, minecraft and stone,
		// and minecraft:stone is tested against the item registry. The limit of 3 keeps further
		// slashes in the path, so item/mod/a/b tests mod:a/b.
		var parts = id.substring(SCANNED.length()).split("/", 3);
		if (parts.length < 3 || parts[1].isEmpty() || parts[2].isEmpty()) return false;

		// A kind with no predicate in the map is rejected.
		var kind = scannedKinds.get(parts[0]);
		return kind != null && kind.test(parts[1] + ":" + parts[2]);
	}

	private static Predicate<String> registered(Predicate<Identifier> registry) {
		return id -> {
			// tryParse gives null for text that is not a valid identifier, which then counts as
			// not registered instead of throwing.
			var parsed = Identifier.tryParse(id);
			return parsed != null && registry.test(parsed);
		};
	}

	private static Set<String> ids(ResourceManager resources, String directory) {
		var result = new HashSet<String>();
		resources
				.listResources(directory, id -> id.getPath().endsWith(".json"))
				.keySet()
				.forEach(
						file -> {
							// Strips the directory plus its slash and the 5-character .json
							// suffix: thaumaturge/aspect/fire.json in namespace x becomes x:fire.
							var path =
									file.getPath().substring(directory.length() + 1, file.getPath().length() - 5);
							result.add(file.getNamespace() + ":" + path);
						});
		return result;
	}
}
