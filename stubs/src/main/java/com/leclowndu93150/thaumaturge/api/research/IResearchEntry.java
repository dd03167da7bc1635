// Stand-in for Thaumaturge's IResearchEntry: a research entry, held in the data-driven registry thaumaturge:research_entry.
package com.leclowndu93150.thaumaturge.api.research;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public interface IResearchEntry {
	ResourceKey<Registry<IResearchEntry>> REGISTRY_KEY = ResourceKey.createRegistryKey(Identifier.fromNamespaceAndPath("thaumaturge", "research_entry"));

	String name();

	List<?> stages();
}
