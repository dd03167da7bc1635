// Stand-in for Thaumaturge's TTTooltips: the texts of the research screens' tooltips.
package com.leclowndu93150.thaumaturge.client.screen;

import com.leclowndu93150.thaumaturge.api.research.IResearchEntry;

import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.neoforged.fml.loading.MixinWeaver;

import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

public final class TTTooltips {
	private TTTooltips() {
	}

	/** The mods' @Inject handlers run first and may set the name; else a loaded research's name, translated, else the raw id. */
	public static Component prereqEntryName(Identifier id) {
		var callback = new CallbackInfoReturnable<Component>("prereqEntryName", true);
		MixinWeaver.inject(TTTooltips.class, "prereqEntryName(Lnet/minecraft/resources/Identifier;)Lnet/minecraft/network/chat/Component;", callback, id);
		if (callback.isCancelled()) return callback.getReturnValue();
		var level = Minecraft.getInstance().level;
		return Optional.ofNullable(level).flatMap(shown -> shown.registryAccess().lookup(IResearchEntry.REGISTRY_KEY))
				.flatMap(registry -> registry.get(ResourceKey.create(IResearchEntry.REGISTRY_KEY, id)))
				.<Component>map(entry -> Component.translatable(entry.value().name())).orElseGet(() -> Component.literal(id.toString()));
	}
}
