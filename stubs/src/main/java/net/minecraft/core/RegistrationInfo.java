// Stand-in for Minecraft's RegistrationInfo.
package net.minecraft.core;

import com.mojang.serialization.Lifecycle;

/**
 * Holds only the lifecycle, without Minecraft's known-pack field.
 */
public record RegistrationInfo(Lifecycle lifecycle) {
	public static final RegistrationInfo BUILT_IN = new RegistrationInfo(Lifecycle.stable());
}
