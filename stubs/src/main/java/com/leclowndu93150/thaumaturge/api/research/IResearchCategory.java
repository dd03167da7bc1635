// Stand-in for Thaumaturge's IResearchCategory: a research category, held in the data-driven registry thaumaturge:research_category.
package com.leclowndu93150.thaumaturge.api.research;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public interface IResearchCategory {
	ResourceKey<Registry<IResearchCategory>> REGISTRY_KEY = ResourceKey.createRegistryKey(Identifier.fromNamespaceAndPath("thaumaturge", "research_category"));
}
