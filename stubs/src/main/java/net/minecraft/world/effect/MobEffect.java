// Stand-in for Minecraft's MobEffect: a registered status effect with a translated name.
package net.minecraft.world.effect;

import net.minecraft.network.chat.Component;

public class MobEffect {
	private final String descriptionId;

	public MobEffect(String descriptionId) {
		this.descriptionId = descriptionId;
	}

	public Component getDisplayName() {
		return Component.translatable(descriptionId);
	}
}
