/*
 * Marks the NeoForge mod entry class and holds the mod's identifier string.
 */
package org.evteza.kubethaum;

import net.neoforged.fml.common.Mod;

@Mod(KubeThaum.ID)
public final class KubeThaum {
	public static final String ID = "kubethaum";
}
