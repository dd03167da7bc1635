/*
 * When FlagDisplay resolves the identifier, the translated subject name replaces the prerequisite
 * entry name. Unresolved ids, including real research entries, keep the original name.
 */
package org.evteza.kubethaum.mixin.client;

import com.leclowndu93150.thaumaturge.client.screen.TTTooltips;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import org.evteza.kubethaum.client.FlagDisplay;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Shows the real subject name for scanned flags wherever a prerequisite entry name is used. */
@Mixin(TTTooltips.class)
public abstract class TTTooltipsMixin {
    @Inject(method = "prereqEntryName", at = @At("HEAD"), cancellable = true, require = 0)
    private static void kubethaum$flagName(Identifier id, CallbackInfoReturnable<Component> cir) {
        // Setting a return value on this cancellable callback skips the original method body.
        FlagDisplay.of(id).ifPresent(subject -> cir.setReturnValue(subject.name()));
    }
}
