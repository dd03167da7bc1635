/*
 * Builds a ResourceManager that exposes research JSON produced by server scripts, but only when
 * the research event has listeners and the research registry is part of the current load. apply
 * reads the existing entry and category JSON through the original manager and posts a
 * ResearchEventJS to server scripts. It then checks the item references in the result and
 * serialises both maps into an immutable overlay keyed by file identifier. The wrapper answers
 * lookups from the overlay first and otherwise from the delegate, and it appends overlay resources
 * on top of the delegate's stacks. logSummary reports only when it is given the wrapper that apply
 * returned.
 */
package org.evteza.kubethaum.research;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.leclowndu93150.thaumaturge.api.research.IResearchEntry;

import dev.latvian.mods.kubejs.core.ScriptManagerHolderKJS;
import dev.latvian.mods.kubejs.script.ScriptType;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryDataLoader;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

import org.evteza.kubethaum.ThaumaturgeEvents;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// Resource manager that layers script-generated research JSON on top of the loaded data packs.
public final class ResearchResources implements ResourceManager {
    /**
     * Paths relative to the namespace; read strips this prefix and ".json" to recover research
     * ids, and add puts them back.
     */
    public static final String ENTRY_DIR = "thaumaturge/research_entry";
    public static final String CATEGORY_DIR = "thaumaturge/research_category";

    private static final Logger LOGGER = LoggerFactory.getLogger("KubeThaum");

    private final ResourceManager delegate;
    /**
     * Keyed by full file identifier, for example "mod:thaumaturge/research_entry/foo.json".
     */
    private final Map<Identifier, Resource> overlay;
    private final ResearchEventJS.Summary summary;

    private ResearchResources(ResourceManager delegate, Map<Identifier, Resource> overlay,
            ResearchEventJS.Summary summary) {
        this.delegate = delegate;
        this.overlay = Map.copyOf(overlay);
        this.summary = summary;
    }

    public static ResourceManager apply(ResourceManager resources,
            List<RegistryDataLoader.RegistryData<?>> registries) {
        // Both early returns hand back the original manager unchanged, so nothing is read or
        // posted when no script listens or the research registry is not in this load.
        if (!ThaumaturgeEvents.RESEARCH.hasListeners()) {
            return resources;
        }

        boolean hasResearch = registries.stream()
                .anyMatch(data -> data.key().equals(IResearchEntry.REGISTRY_KEY));
        if (!hasResearch) {
            return resources;
        }

        // The script manager is needed both to post the event and for internalDataPack, which the
        // overlay resources report as their pack.
        if (!(resources instanceof ScriptManagerHolderKJS holder)
                || holder.kjs$getScriptManager() == null) {
            throw new IllegalStateException("KubeThaum: server scripts are unavailable during research registry loading");
        }

        // Both reads go to the unwrapped manager before the event is posted, so scripts start from
        // the data packs' JSON.
        var event = new ResearchEventJS(
                read(resources, ENTRY_DIR),
                read(resources, CATEGORY_DIR),
                ProgressFlags.of(resources));
        ThaumaturgeEvents.RESEARCH.post(ScriptType.SERVER, event);
        var changes = event.finish();
        // Item ids are looked up with the item registry's containsKey, after finish and before any
        // overlay resource is built.
        ResearchValidator.validateItems(changes.entries(), BuiltInRegistries.ITEM::containsKey);
        ResearchValidator.validateCategoryIcons(changes.categories(), BuiltInRegistries.ITEM::containsKey);

        var overlay = new LinkedHashMap<Identifier, Resource>();
        var source = holder.kjs$getScriptManager().internalDataPack;
        add(overlay, changes.entries(), ENTRY_DIR, source);
        add(overlay, changes.categories(), CATEGORY_DIR, source);
        return new ResearchResources(resources, overlay, changes.summary());
    }

    /**
     * Does nothing for any manager that apply did not wrap.
     */
    public static void logSummary(ResourceManager resources) {
        if (resources instanceof ResearchResources research) {
            var summary = research.summary;
            LOGGER.info("Research loaded: {} added, {} changed; categories: {} added, {} changed. "
                            + "Research script changes require reopening the world.",
                    summary.addedResearch(), summary.changedResearch(),
                    summary.addedCategories(), summary.changedCategories());
        }
    }

    /**
     * The filter guarantees the ".json" suffix, so removing five characters is exact. With
     * directory "thaumaturge/research_entry" (26 characters), the file
     * "mod:thaumaturge/research_entry/basics/intro.json" becomes the id "mod:basics/intro". Any
     * read or parse failure, including a top level that is not an object, is rethrown with the id
     * and pack named.
     */
    static Map<String, JsonObject> read(ResourceManager resources, String directory) {
        var result = new LinkedHashMap<String, JsonObject>();
        resources.listResources(directory, id -> id.getPath().endsWith(".json"))
                .forEach((file, resource) -> {
                    String path = file.getPath()
                            .substring(directory.length() + 1, file.getPath().length() - 5);
                    String id = Identifier.fromNamespaceAndPath(file.getNamespace(), path).toString();
                    try (var reader = resource.openAsReader()) {
                        result.put(id, JsonParser.parseReader(reader).getAsJsonObject());
                    } catch (IOException | RuntimeException ex) {
                        throw new IllegalArgumentException("KubeThaum: cannot read '" + id + "' from "
                                + resource.sourcePackId(), ex);
                    }
                });
        return result;
    }

    /**
     * Reverses read's mapping, so "mod:basics/intro" becomes
     * "mod:thaumaturge/research_entry/basics/intro.json". The bytes are serialised once, and each
     * open gets a fresh stream over them, so the resource can be read more than once.
     */
    private static void add(Map<Identifier, Resource> overlay, Map<String, JsonObject> entries,
            String directory, PackResources source) {
        entries.forEach((name, json) -> {
            Identifier id = Identifier.parse(name);
            Identifier file = id.withPath(directory + "/" + id.getPath() + ".json");
            byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
            overlay.put(file, new Resource(source, () -> new ByteArrayInputStream(bytes)));
        });
    }

    @Override
    public Set<String> getNamespaces() {
        // Overlay namespaces are added so that a namespace which exists only in script output is
        // still reported.
        var namespaces = new HashSet<>(delegate.getNamespaces());
        overlay.keySet().forEach(id -> namespaces.add(id.getNamespace()));
        return Set.copyOf(namespaces);
    }

    @Override
    public Optional<Resource> getResource(Identifier id) {
        // For single lookups the overlay shadows any data-pack file with the same identifier.
        return overlay.containsKey(id) ? Optional.of(overlay.get(id)) : delegate.getResource(id);
    }

    @Override
    public List<Resource> getResourceStack(Identifier id) {
        if (!overlay.containsKey(id)) {
            return delegate.getResourceStack(id);
        }
        // The overlay resource is appended after the delegate's resources, so it sits last in the
        // stack above every data-pack copy.
        var stack = new ArrayList<>(delegate.getResourceStack(id));
        stack.add(overlay.get(id));
        return List.copyOf(stack);
    }

    @Override
    public Map<Identifier, Resource> listResources(String path, Predicate<Identifier> filter) {
        // Overlay entries replace the delegate's entry for the same identifier.
        var result = new HashMap<Identifier, Resource>(delegate.listResources(path, filter));
        overlay.forEach((id, resource) -> {
            if (matches(id, path, filter)) {
                result.put(id, resource);
            }
        });
        return Map.copyOf(result);
    }

    @Override
    public Map<Identifier, List<Resource>> listResourceStacks(String path, Predicate<Identifier> filter) {
        var result = new HashMap<Identifier, List<Resource>>(delegate.listResourceStacks(path, filter));
        overlay.forEach((id, resource) -> {
            if (matches(id, path, filter)) {
                // Uses getResourceStack so the stack keeps the delegate's resources for that id
                // and adds the overlay on top.
                result.put(id, getResourceStack(id));
            }
        });
        return Map.copyOf(result);
    }

    private static boolean matches(Identifier id, String path, Predicate<Identifier> filter) {
        // The trailing "/" stops "thaumaturge/research" from matching files under
        // "thaumaturge/research_entry".
        return id.getPath().startsWith(path + "/") && filter.test(id);
    }

    @Override
    public Stream<PackResources> listPacks() {
        // Only the delegate's packs are listed; the overlay's source pack is not added here.
        return delegate.listPacks();
    }
}
