// Stands in for KubeJS's WorldLoaderMixin: its hook on the four-argument RegistryDataLoader.load call.
package dev.latvian.mods.kubejs.core.mixin;

import net.minecraft.resources.RegistryDataLoader;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(RegistryDataLoader.class)
public abstract class WorldLoaderMixin {
    @Inject(method = "loadServerResources", at = @At(value = "INVOKE", target = "Lnet/minecraft/resources/RegistryDataLoader;load(Lnet/minecraft/server/packs/resources/ResourceManager;Ljava/util/List;Ljava/util/List;Ljava/util/concurrent/Executor;)Ljava/util/concurrent/CompletableFuture;"))
    private void kjs$load(CallbackInfo ci) {}
}
