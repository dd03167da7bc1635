// Stand-in for Minecraft's Gui (the in-game HUD): only the sprite of a mob effect.
package net.minecraft.client.gui;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.effect.MobEffect;

public class Gui {
	public static Identifier getMobEffectSprite(Holder<MobEffect> effect) {
		Identifier id = effect instanceof Holder.Reference<MobEffect> reference ? reference.key().location() : BuiltInRegistries.MOB_EFFECT.getKey(effect.value());
		return id.withPath("mob_effect/" + id.getPath());
	}
}
