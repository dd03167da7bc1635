/*
 * Hooks the research screen's prerequisite icon drawing. When FlagDisplay resolves the
 * prerequisite identifier, it draws the subject's item stack, or failing that its sprite, at the
 * given position and cancels the original method. Otherwise the original drawing runs unchanged.
 */
package org.evteza.kubethaum.mixin.client;

import com.leclowndu93150.thaumaturge.client.screen.research.detail.DetailFrame;
import com.leclowndu93150.thaumaturge.client.screen.research.detail.requirement.RequirementRowRenderer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

import org.evteza.kubethaum.client.FlagDisplay;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Draws the subject's icon for prerequisite flags that FlagDisplay can resolve. */
@Mixin(RequirementRowRenderer.class)
public abstract class RequirementRowRendererMixin {
    /**
     * With require = 0, a missing target method does not stop the mixin from loading; the hook
     * then never runs.
     */
    @Inject(method = "drawPrerequisiteIcon", at = @At("HEAD"), cancellable = true, require = 0)
    private void kubethaum$flagIcon(GuiGraphicsExtractor graphics, DetailFrame frame, int x, int y,
                                    Identifier prereq, CallbackInfo ci) {
        FlagDisplay.Subject subject = FlagDisplay.of(prereq).orElse(null);
        if (subject == null) return;
        if (!subject.icon().isEmpty()) {
            graphics.item(subject.icon(), x, y);
        } else if (subject.sprite() != null) {
            graphics.blitSprite(RenderPipelines.GUI_TEXTURED, subject.sprite(), x, y, 16, 16);
        } else {
            // A subject that resolves with neither icon nor sprite keeps the default icon, though
            // its name may still be replaced elsewhere.
            return;
        }
        ci.cancel();
    }
}
