// Stand-in for Minecraft's ChatFormatting: the chat colours the mod uses.
package net.minecraft;

public enum ChatFormatting {
	GREEN, GRAY, RED
}
