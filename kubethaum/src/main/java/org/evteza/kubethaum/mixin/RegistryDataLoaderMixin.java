/*
 * Wraps the four-argument RegistryDataLoader.load overload, which has no pending tags, in the same
 * way as the pending-tags mixin. Resources pass through ResearchResources.apply before the
 * original load, and logSummary runs on that prepared manager after loading finishes.
 */
package org.evteza.kubethaum.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.RegistryDataLoader;
import net.minecraft.server.packs.resources.ResourceManager;

import org.evteza.kubethaum.research.ResearchResources;
import org.spongepowered.asm.mixin.Mixin;

@Mixin(RegistryDataLoader.class)
public abstract class RegistryDataLoaderMixin {
	@WrapMethod(method = "load(Lnet/minecraft/server/packs/resources/ResourceManager;Ljava/util/List;Ljava/util/List;Ljava/util/concurrent/Executor;)Ljava/util/concurrent/CompletableFuture;")
	private static CompletableFuture<RegistryAccess.Frozen> kubethaum$research(
					ResourceManager resources,
					List<HolderLookup.RegistryLookup<?>> context,
					List<RegistryDataLoader.RegistryData<?>> registries,
					Executor executor,
					Operation<CompletableFuture<RegistryAccess.Frozen>> original) {
		ResourceManager prepared = ResearchResources.apply(resources, registries);
		// Passing the prepared manager instead of the incoming one is what lets the loaded
		// registries see the result of apply.
		return original.call(prepared, context, registries, executor).thenApply(access -> {
			// thenApply only runs on normal completion, so an exceptional load logs nothing and
			// the frozen access passes through as is.
			ResearchResources.logSummary(prepared);
			return access;
		});
	}
}
