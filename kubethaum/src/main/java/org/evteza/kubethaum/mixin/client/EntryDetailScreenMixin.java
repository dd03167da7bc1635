package org.evteza.kubethaum.mixin.client;

import com.leclowndu93150.thaumaturge.client.screen.research.EntryDetailScreen;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

import org.evteza.kubethaum.client.FlagDisplay;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Renders the icon of a flag prereq in {@code drawPrereqIcon}: an item icon when the flag has one,
 * otherwise its sprite. Prereqs that {@link FlagDisplay} does not know fall through to Thaumaturge's
 * normal drawing. Cancels the hook only when something was actually drawn for a flag prereq.
 */
@Mixin(EntryDetailScreen.class)
public abstract class EntryDetailScreenMixin {

    /**
     * require = 0 lets the mixin load without error if drawPrereqIcon is absent; the hook is then
     * simply skipped.
     */
    @Inject(method = "drawPrereqIcon", at = @At("HEAD"), cancellable = true, require = 0)
    private void kubethaum$flagIcon(GuiGraphics graphics, int x, int y, ResourceLocation prereq, CallbackInfo ci) {
        FlagDisplay.Subject subject = FlagDisplay.of(prereq).orElse(null);
        if (subject == null) return;
        if (!subject.icon().isEmpty()) {
            graphics.renderItem(subject.icon(), x, y);
        } else if (subject.sprite() != null) {
            graphics.blit(x, y, 0, 16, 16, subject.sprite());
        } else {
            // No item and no sprite: leave the callback uncancelled so Thaumaturge still draws
            // something.
            return;
        }
        // Skips Thaumaturge's own drawing so the icon is not drawn twice.
        ci.cancel();
    }
}
