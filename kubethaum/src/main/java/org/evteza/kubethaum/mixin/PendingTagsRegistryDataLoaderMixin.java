/*
 * Wraps the RegistryDataLoader.load overload that takes pending tags, so research resources are
 * prepared before registries load and a summary is logged afterwards. ResearchResources.apply
 * turns the incoming resource manager into a prepared one. That prepared manager goes to the
 * original load, and the same instance goes to logSummary once the frozen registry access is
 * ready.
 */
package org.evteza.kubethaum.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.RegistryDataLoader;
import net.minecraft.server.packs.resources.ResourceManager;

import org.evteza.kubethaum.research.ResearchResources;
import org.spongepowered.asm.mixin.Mixin;

@Mixin(RegistryDataLoader.class)
public abstract class PendingTagsRegistryDataLoaderMixin {
	@WrapMethod(method = "load(Lnet/minecraft/server/packs/resources/ResourceManager;Ljava/util/List;Ljava/util/List;Ljava/util/concurrent/Executor;Ljava/util/List;)Ljava/util/concurrent/CompletableFuture;")
	private static CompletableFuture<RegistryAccess.Frozen> kubethaum$researchWithTags(
					ResourceManager resources,
					List<HolderLookup.RegistryLookup<?>> context,
					List<RegistryDataLoader.RegistryData<?>> registries,
					Executor executor,
					List<Registry.PendingTags<?>> pendingTags,
					Operation<CompletableFuture<RegistryAccess.Frozen>> original) {
		ResourceManager prepared = ResearchResources.apply(resources, registries);
		// The original load must receive the prepared manager rather than the incoming one, or the
		// loaded registries would not reflect apply.
		return original.call(prepared, context, registries, executor, pendingTags).thenApply(access -> {
			// This runs only after the future completes normally, so a failed load skips the
			// summary, and the access is returned untouched.
			ResearchResources.logSummary(prepared);
			return access;
		});
	}
}
