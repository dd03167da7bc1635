// Stand-in for Thaumaturge's TTTooltips: the texts of the research screens' tooltips.
package com.leclowndu93150.thaumaturge.client.screen;

import com.leclowndu93150.thaumaturge.api.research.IResearchEntry;

import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.neoforged.fml.loading.MixinWeaver;

import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

public final class TTTooltips {
	private TTTooltips() {
	}

	public static Component prereqEntryName(Identifier id) {
		var callback = new CallbackInfoReturnable<Component>("prereqEntryName", true);
		MixinWeaver.inject(TTTooltips.class, "prereqEntryName(Lnet/minecraft/resources/Identifier;)Lnet/minecraft/network/chat/Component;", callback, id);
		if (callback.isCancelled()) return callback.getReturnValue();
		return Optional.ofNullable(Minecraft.getInstance().level).flatMap(level -> level.registryAccess().lookup(IResearchEntry.REGISTRY_KEY))
				.flatMap(registry -> registry.getOptional(id)).<Component>map(entry -> Component.translatable(entry.name()))
				.orElseGet(() -> Component.literal(id.toString()));
	}
}
