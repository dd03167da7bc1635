// Stand-in for KubeJS's RegistryOpsContainer: the registry-aware JSON format over the loaded registries.
package dev.latvian.mods.kubejs.recipe;

import com.google.gson.JsonElement;

import net.minecraft.resources.RegistryOps;

public record RegistryOpsContainer(RegistryOps<JsonElement> json) {
}
