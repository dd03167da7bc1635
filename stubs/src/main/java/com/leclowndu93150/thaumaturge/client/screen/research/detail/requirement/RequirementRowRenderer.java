// Stand-in for Thaumaturge's RequirementRowRenderer: draws the requirement rows of a research entry's detail page.
package com.leclowndu93150.thaumaturge.client.screen.research.detail.requirement;

import com.leclowndu93150.thaumaturge.api.research.IResearchEntry;
import com.leclowndu93150.thaumaturge.client.screen.research.detail.DetailFrame;
import com.leclowndu93150.thaumaturge.content.research.ResearchEntry;

import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.loading.MixinWeaver;

import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

public class RequirementRowRenderer {
	public void drawPrerequisiteIcon(GuiGraphicsExtractor graphics, DetailFrame frame, int x, int y, Identifier prereq) {
		var callback = new CallbackInfo("drawPrerequisiteIcon", true);
		MixinWeaver.inject(RequirementRowRenderer.class, "drawPrerequisiteIcon(Lnet/minecraft/client/gui/GuiGraphicsExtractor;"
				+ "Lcom/leclowndu93150/thaumaturge/client/screen/research/detail/DetailFrame;IILnet/minecraft/resources/Identifier;)V",
				callback, graphics, frame, x, y, prereq);
		if (callback.isCancelled()) return;
		var item = Optional.ofNullable(Minecraft.getInstance().level).flatMap(level -> level.registryAccess().lookup(IResearchEntry.REGISTRY_KEY))
				.flatMap(registry -> registry.getOptional(prereq))
				.flatMap(entry -> entry instanceof ResearchEntry research ? research.icons().stream().findFirst() : Optional.empty())
				.map(Identifier::tryParse).flatMap(BuiltInRegistries.ITEM::getOptional);
		if (item.isPresent()) graphics.item(new ItemStack(item.get()), x, y);
		else graphics.blitSprite(RenderPipelines.GUI_TEXTURED, Identifier.fromNamespaceAndPath("thaumaturge", "research/prerequisite"), x, y, 16, 16);
	}
}
